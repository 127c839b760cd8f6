/*
 * Adds competition and share-link columns to community and channel and creates four new tables,
 * with no row copying and no callback. The statements run in order. Each ALTER TABLE fails if its
 * column already exists, while the CREATE statements are no-ops when their table or index is
 * already present.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class StDb_AutoMigration_90_91_Impl extends Migration {
  public StDb_AutoMigration_90_91_Impl(int startVersion, int endVersion) {
    // The version pair comes from the caller instead of being fixed in the class.
    super(startVersion, endVersion);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    // All of the added text columns are nullable, so existing rows read NULL.
    database.execSQL("ALTER TABLE `community` ADD COLUMN `community_competition_id` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `community` ADD COLUMN `share_link` TEXT DEFAULT NULL");
    // Existing channels get 0 for this flag.
    database.execSQL("ALTER TABLE `channel` ADD COLUMN `channel_is_competition` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `channel` ADD COLUMN `channel_competition_id` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `channel` ADD COLUMN `channel_competition_community_id` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `channel` ADD COLUMN `channel_share_link` TEXT DEFAULT NULL");
    database.execSQL("CREATE TABLE IF NOT EXISTS `competition` (`competition_id` TEXT NOT NULL, `competition_name` TEXT NOT NULL, `competition_started_at` INTEGER NOT NULL, `competition_competitors_count` INTEGER NOT NULL, `competition_active_stage` INTEGER NOT NULL, `competition_finished_at` INTEGER, `submission_type` TEXT NOT NULL, PRIMARY KEY(`competition_id`))");
    // The composite key lets the same competitor_id appear once for each competition_id.
    database.execSQL("CREATE TABLE IF NOT EXISTS `competitor` (`competitor_id` TEXT NOT NULL, `competition_id` TEXT NOT NULL, `competitor_name` TEXT NOT NULL, `competitor_joined_at` INTEGER NOT NULL, `competitor_channel_id` TEXT NOT NULL, `competitor_competition_competitor` TEXT NOT NULL, PRIMARY KEY(`competitor_id`, `competition_id`))");
    // Nullable columns such as submission_finished_at and submission_my_vote_count may stay NULL;
    // every NOT NULL column has no default and must be given on each insert.
    database.execSQL("CREATE TABLE IF NOT EXISTS `submission` (`submission_id` TEXT NOT NULL, `submission_url` TEXT NOT NULL, `submission_size` INTEGER NOT NULL, `submission_stage` INTEGER NOT NULL, `submission_published_at` INTEGER NOT NULL, `submission_finished_at` INTEGER, `submission_votes` INTEGER NOT NULL, `submission_status` TEXT NOT NULL, `submission_my_vote_count` INTEGER, `submission_last_voted` INTEGER, `submission_next_vote_period` INTEGER, `submission_competitor_id` TEXT NOT NULL, `submission_competition_id` TEXT NOT NULL, `submission_competition_competitor` TEXT NOT NULL, PRIMARY KEY(`submission_id`))");
    // Links competitors to competitions, one row per pair; each side also gets its own index
    // below.
    database.execSQL("CREATE TABLE IF NOT EXISTS `competition_competitor_cross_ref` (`competitor_id_cross_ref` TEXT NOT NULL, `competition_id_cross_ref` TEXT NOT NULL, PRIMARY KEY(`competitor_id_cross_ref`, `competition_id_cross_ref`))");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_competition_competitor_cross_ref_competitor_id_cross_ref` ON `competition_competitor_cross_ref` (`competitor_id_cross_ref`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_competition_competitor_cross_ref_competition_id_cross_ref` ON `competition_competitor_cross_ref` (`competition_id_cross_ref`)");
  }
}
