/*
 * Reads the JSON asset at AppConstants.JSONPATH, parses it with Gson into a Wrapper and turns each
 * entry of wrapperlist into a ContentItem.
 */
package rer.styuki.stypidyui

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PreloaderUtil {
    fun Context.preloadContentItems(): List<ContentItem> {
        val itemsJson =
            this.assets.open(AppConstants.JSONPATH).bufferedReader().use { it.readText() }

        val wrapperTypeToken = object : TypeToken<Wrapper>() {}.type
        val wrapper = Gson().fromJson<Wrapper>(itemsJson, wrapperTypeToken)
        val wrapperList = wrapper.wrapperlist
        val outputList = mutableListOf<ContentItem>()
        // The list index is passed as the first constructor argument and false as the second, so
        // the numbering follows the asset's order.
        wrapperList.forEachIndexed { index, item ->
            outputList.add(
                ContentItem(
                    index,
                    false,
                    item.simpleName,
                    item.desc,
                    item.file,
                    item.picture
                )
            )
        }
        return outputList
    }
}
