/*
 * Declares a Room database at schema version 4 with one entity, exposes its single dao under three
 * accessor names, and supplies the step that upgrades a version 3 file to version 4.
 */
package se.elvivel.android.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import se.elvivel.android.db.dao.LocalDataDbDao;
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity;

@Database(entities = {
        ChatLocalPersistentDataDbEntity.class,
}, version = 4)
public abstract class LocalPersistentDb extends RoomDatabase {

    public static final Migration migration3to4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite rejects adding a NOT NULL column without a default, so DEFAULT 0 is what lets
            // both columns be added; every existing row gets 0 in each of them.
            database.execSQL("ALTER TABLE chat_local_data "
                    + "ADD COLUMN chat_marked_unread INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE chat_local_data "
                    + "ADD COLUMN chat_pinned INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract LocalDataDbDao getLocalDataDao();

    // Callers reach the same dao under these names.
    public LocalDataDbDao chatHeaderDao() {
        return getLocalDataDao();
    }

    public LocalDataDbDao communityMemberDao() {
        return getLocalDataDao();
    }
}
