/*
 * Shared constants: asset folder and paths, Room database file name, a request code.
 */
package rer.styuki.stypidyui

object AppConstants {
    const val JSONPATH = "vkontakte.json"

    const val FILEDIR = "vonlaine/"

    const val DATABASE_FILE = "ultra.ds"

    const val GLIDE_IMAGEPREFIX = "file:///android_asset/" + FILEDIR

    const val WRITE_PERMISSION_CODE = 5621
}
