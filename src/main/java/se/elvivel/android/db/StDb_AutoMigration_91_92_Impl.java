/*
 * Adds a channel_is_announcement flag to channel, with every existing row set to 0; the version
 * range comes from the constructor arguments.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class StDb_AutoMigration_91_92_Impl extends Migration {
  public StDb_AutoMigration_91_92_Impl(int startVersion, int endVersion) {
    super(startVersion, endVersion);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `channel` ADD COLUMN `channel_is_announcement` INTEGER NOT NULL DEFAULT 0");
  }
}
