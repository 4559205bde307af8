/*
 * Gson model: the JSON array under ui6q_list becomes wrapperlist.
 */
package rer.styuki.stypidyui

import com.google.gson.annotations.SerializedName

data class Wrapper(
    @SerializedName("ui6q_list")
    val wrapperlist: List<WrapperItem>
)
