/*
 * Changes suggested_status for suggestion rows with a given suggested_tag; bind the status first,
 * then the tag.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateSuggestionStatus(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE suggestion SET suggested_status = ? WHERE suggested_tag = ?"
        }
      }
