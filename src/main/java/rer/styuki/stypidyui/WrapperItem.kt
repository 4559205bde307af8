/*
 * Gson model of one list entry; the SerializedName keys, not the property names, must match the
 * JSON.
 */
package rer.styuki.stypidyui

import com.google.gson.annotations.SerializedName

data class WrapperItem(
    @SerializedName("ui6qf2")
    val file: String,
    @SerializedName("ui6qt3")
    val simpleName: String,
    @SerializedName("ui6qi1")
    val picture: String,
    @SerializedName("ui6qd4")
    val desc: String
)
