/*
 * Serializable record of one content entry; only itemSelected is mutable, so selection can change
 * in place.
 */
package rer.styuki.stypidyui

import java.io.Serializable

data class ContentItem(
    val itemId : Int,
    var itemSelected : Boolean = false,
    val itemStringName: String,
    val itemDescription: String,
    val itemFileAsset: String,
    val itemImageAsset: String
) : Serializable
