/*
 * Migrates between the start and end versions passed to the constructor by adding a nullable
 * user_unregistered_at column to user, NULL in every existing row.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
class StDb_AutoMigration_101_102_Impl extends Migration {
    public StDb_AutoMigration_101_102_Impl(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `user` ADD COLUMN `user_unregistered_at` INTEGER DEFAULT NULL");
    }
}
