/*
 * Stores a phone number for the user matched by user_st_id and always sets user_type to 1; bind
 * the number, then the id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserPhoneNumber(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_phone_number = ?, user_type = 1 WHERE user_st_id = ?"
        }
      }
