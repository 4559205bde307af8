/*
 * Room DAO over table mods whose suspend calls need a coroutine.
 */
package rer.styuki.stypidyui.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ModsDao {
    /**
     * REPLACE makes adding an existing id overwrite it rather than throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addMod(mde: ModDatabaseEntity)

    @Delete
    suspend fun deleteMod(mde: ModDatabaseEntity)

    @Query("Select * from mods")
    suspend fun getAllSavedMods(): List<ModDatabaseEntity>
}
