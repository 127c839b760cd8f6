/*
 * Empties the sticker_pack table; it has no parameters, so callers bind nothing before running it.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteAllStickerPacks(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "DELETE FROM sticker_pack"
        }
      }
