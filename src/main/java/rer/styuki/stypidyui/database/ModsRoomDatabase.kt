/*
 * Room database at schema version 1 over the mods table; Room generates modsDao's implementation.
 */
package rer.styuki.stypidyui.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ModDatabaseEntity::class], version = 1, exportSchema = false)
abstract class ModsRoomDatabase : RoomDatabase() {

    abstract val modsDao: ModsDao
}
