/*
 * Keeps a fixed list of content items in step with the mod IDs saved through ModsDao and publishes
 * that list through faveLD. Every change runs on the IO dispatcher inside viewModelScope. A toggle
 * first saves or deletes a row, and then updateFaveLD reads back all saved IDs, sets each item's
 * itemSelected flag and posts the same list.
 */
package rer.styuki.stypidyui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rer.styuki.stypidyui.database.ModDatabaseEntity
import rer.styuki.stypidyui.database.ModsDao

class ModsVM(private val modsDao: ModsDao, private val contentItemsList: List<ContentItem>) : ViewModel() {


    val faveLD: MutableLiveData<List<ContentItem>> = MutableLiveData()

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateFaveLD()
            }
        }
    }


    fun updateItem(ci: ContentItem) {
        Log.d("BTAGVM", ci.toString())
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // itemSelected holds the state before the toggle, so a selected item is deleted
                // and an unselected one is added.
                if (ci.itemSelected) {
                    modsDao.deleteMod(ModDatabaseEntity(ci.itemId))
                } else {
                    modsDao.addMod(ModDatabaseEntity(ci.itemId))
                }
                updateFaveLD()
            }

        }

    }

    // Marks every item that is saved in the database as selected, then publishes the list
    suspend fun updateFaveLD() {
        for (item in contentItemsList){
            val entities = modsDao.getAllSavedMods()
            item.itemSelected = entities.map { it.modId}.contains(item.itemId)
        }
        // postValue is used because this runs off the main thread, and observers get the same list
        // instance whose items were changed in place.
        faveLD.postValue(contentItemsList)
    }

    fun updateFaveLDAsync() {

        viewModelScope.launch {
        withContext(Dispatchers.IO){
            updateFaveLD()
        }}
    }


}
