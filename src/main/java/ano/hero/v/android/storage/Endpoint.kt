/*
 * Defines the stored endpoint row and its Room queries. The table holds one column group per
 * transport, and AddEndpointActivity fills only the group for the chosen network. The TLS and mux
 * columns are filled for every network.
 */
package ano.hero.v.android.storage

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Update

@Entity
data class Endpoint(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    var network: String? = null,
    var tcpHeader: String? = null,
    var wsPath: String? = null,
    var wsHost: String? = null,
    var h2Path: String? = null,
    var h2Host: String? = null,
    var kcpTti: Int = 0,
    var kcpUplinkCapacity: Int = 0,
    var kcpDownlinkCapacity: Int = 0,
    var kcpCongestion: Boolean? = null,
    var kcpHeader: String? = null,
    var quicSecurity: String? = null,
    var quicKey: String = "",
    var quicHeader: String? = null,
    var tls: Boolean = false,
    var allowInsecure: Boolean = false,
    var mux: Boolean = false,
    var muxConcurrency: Int = 0,
)

@Dao
interface EndpointDao {
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Endpoint WHERE id = :id")
    fun get(id: Int): Endpoint?

    @Insert
    fun insert(endpoint: Endpoint)

    @Update
    fun update(endpoint: Endpoint)
}
