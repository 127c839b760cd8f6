/*
 * Migrates between the start and end versions passed to the constructor by adding a nullable
 * attachment_text_fallback column to message, NULL in every existing row.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
class StDb_AutoMigration_100_101_Impl extends Migration {
    public StDb_AutoMigration_100_101_Impl(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `message` ADD COLUMN `attachment_text_fallback` TEXT DEFAULT NULL");
    }
}
