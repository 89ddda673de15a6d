/*
 * Defines the stored subscription row and its Room queries. Callers pass id 0 on insert so that
 * the key is generated.
 */
package ano.hero.v.android.storage

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Update

@Entity
data class Subscription(
    @PrimaryKey(autoGenerate = true) val id: Int,
    var remark: String?,
    var url: String?,
    var lastUpdated: Long?,
)

@Dao
interface SubscriptionDao {
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Subscription WHERE id = :id")
    fun get(id: Int): Subscription?

    @Insert
    fun insert(subscription: Subscription)

    @Update
    fun update(subscription: Subscription)
}
