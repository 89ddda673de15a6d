/*
 * Keeps one process-wide Room database holding the Endpoint table in the file "endpoints". It is
 * built on the first request and reused after that.
 */
package ano.hero.v.android.storage

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Endpoint::class], version = 1, exportSchema = false)
abstract class EndpointDatabase : RoomDatabase() {
    abstract fun endpointDao(): EndpointDao

    companion object {
        /**
         * Filled on the first getInstance call; the tests close it and reset it to null between
         * runs.
         */
        private var instance: EndpointDatabase? = null

        /** The screens query on the main thread, so the database allows it. */
        @Synchronized
        fun getInstance(application: Application): EndpointDatabase =
            instance ?: Room.databaseBuilder(application, EndpointDatabase::class.java, "endpoints")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
    }
}
