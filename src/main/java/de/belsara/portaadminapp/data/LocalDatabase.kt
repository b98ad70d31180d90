/*
 * Defines the app's Room database, which holds a single table of UserPorta rows and uses
 * Converters for Date fields. portaUserDao is how callers reach the stored users. getDatabase
 * builds one shared instance on its first call under a lock and returns the cached instance on
 * every later call.
 */
package de.belsara.portaadminapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.belsara.portaadminapp.data.dao.PortaUserDao

@Database(
    entities = [
        UserPorta::class,
    ],
    version = 1,
    autoMigrations = [

    ]
)
@TypeConverters(Converters::class)
abstract class LocalDatabase : RoomDatabase() {

    abstract fun portaUserDao(): PortaUserDao

    companion object {
        /**
         * Volatile, so an instance written under the lock is visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: LocalDatabase? = null

        fun getDatabase(context: Context): LocalDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // Only the first caller's context is used to build the database; later callers'
                // contexts are ignored. With the destructive fallback, a version change that has
                // no migration drops and recreates the tables, which loses the stored users.
                val instance = Room.databaseBuilder(
                    context,
                    LocalDatabase::class.java,
                    "local_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
