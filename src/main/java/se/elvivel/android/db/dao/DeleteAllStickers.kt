/*
 * Empties the sticker table; the statement takes no parameters, so nothing needs binding.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteAllStickers(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "DELETE FROM sticker"
        }
      }
