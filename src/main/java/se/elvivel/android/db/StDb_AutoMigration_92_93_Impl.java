/*
 * Adds a nullable submission_file_preview text column to submission, so existing submissions read
 * NULL; the version range comes from the constructor arguments.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class StDb_AutoMigration_92_93_Impl extends Migration {
  public StDb_AutoMigration_92_93_Impl(int startVersion, int endVersion) {
    super(startVersion, endVersion);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `submission` ADD COLUMN `submission_file_preview` TEXT DEFAULT NULL");
  }
}
