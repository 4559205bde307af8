package rer.styuki.stypidyui

data class ContentItem(
    val itemId : Int,
    var itemSelected : Boolean = false,
    val itemStringName: String,
    val itemDescription: String,
    val itemFileAsset: String,
    val itemImageAsset: String
)
