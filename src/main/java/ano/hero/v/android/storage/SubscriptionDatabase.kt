/*
 * Keeps one process-wide Room database holding the Subscription table in the file "subscriptions".
 * It is built on the first request and shared by every later caller.
 */
package ano.hero.v.android.storage

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Subscription::class], version = 1, exportSchema = false)
abstract class SubscriptionDatabase : RoomDatabase() {
    abstract fun subscriptionDao(): SubscriptionDao

    companion object {
        /**
         * Held for the life of the process; the lock on getInstance keeps two threads from
         * building two databases.
         */
        private var instance: SubscriptionDatabase? = null

        /** The screens query on the main thread, so the database allows it. */
        @Synchronized
        fun getInstance(application: Application): SubscriptionDatabase =
            instance ?: Room.databaseBuilder(application, SubscriptionDatabase::class.java, "subscriptions")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
    }
}
