/*
 * Registers three Room databases as Koin singletons, each built lazily from the application
 * context under its own file name.
 */
package se.elvivel.android.di

import androidx.room.Room
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import se.elvivel.android.db.LocalPersistentDb
import se.elvivel.android.db.StDb
import se.elvivel.android.db.onesignal.OneSignalDb

val databaseModule = module {
    single {
        // Listed migrations run where they cover a version step; any other upgrade drops and
        // recreates the tables. allowMainThreadQueries turns off Room's main-thread check.
        Room.databaseBuilder<StDb>(androidApplication(), StDb::class.java, "SupertextDbV2.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .addMigrations(*StDb.migrations.toTypedArray())
            .build()
    }

    single {
        // With no destructive fallback, opening this database at a version the migration does not
        // reach throws.
        Room.databaseBuilder<LocalPersistentDb>(
            androidApplication(),
            LocalPersistentDb::class.java,
            "LocalPersistentDataDB.db",
        )
            .allowMainThreadQueries()
            .addMigrations(LocalPersistentDb.migration3to4)
            .build()
    }

    single {
        // Has no migrations, so any version change drops all stored marketing chats and messages.
        Room.databaseBuilder<OneSignalDb>(
            androidApplication(), OneSignalDb::class.java, "STMarketing.db"
        )
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
    }


}
