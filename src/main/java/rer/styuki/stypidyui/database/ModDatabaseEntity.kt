/*
 * Room row of table mods holding just a mod id as primary key.
 */
package rer.styuki.stypidyui.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mods")
data class ModDatabaseEntity(
    @PrimaryKey
    val modId: Int
)
