/*
 * Declares the Room database that holds the marketing chat and message tables and hands out their
 * DAO.
 */
package se.elvivel.android.db.onesignal

import androidx.room.Database
import androidx.room.RoomDatabase
import se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity

@Database(
    entities = [
        OneSignalChatDbEntity::class,
        OneSignalMessageDbEntity::class
    ],
    version = 1, // Bump this (1 → 2 → 3...) on every schema change
)
abstract class OneSignalDb : RoomDatabase() {
    abstract fun oneSignalDao(): OneSignalDbDao

    /**
     * Returns the same DAO as oneSignalDao, so both names reach the one implementation that Room
     * generates.
     */
    fun marketingChatDao(): OneSignalDbDao = oneSignalDao()

    companion object
}
