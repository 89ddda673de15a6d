/*
 * Lets the user add a new endpoint or edit a stored one, then saves it through EndpointDao.
 * onCreate loads the row named by the intent extra, selects its network in the spinner and sets
 * the TLS and mux switches. The spinner's listener records the chosen network and invokes
 * NetworkViewsUpdater for the per-network fields. Saving copies those fields back into the loaded
 * row or a fresh Endpoint, updates or inserts it, and closes the screen. tcpHeader lives in its
 * own field rather than in a view, so it survives network changes.
 */
package ano.hero.v.android.ui.endpoint

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ano.hero.v.android.R
import ano.hero.v.android.common.Constants
import ano.hero.v.android.common.applyTheme
import ano.hero.v.android.storage.Endpoint
import ano.hero.v.android.storage.EndpointDatabase
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

class AddEndpointActivity : AppCompatActivity() {
    /** Stays null when adding; holds the loaded row when editing an existing endpoint. */
    var ep: Endpoint? = null
    /**
     * Header JSON for the tcp network, starting from the stored value; the header dialog replaces
     * it with formatted JSON, or with null when the entry is not a JSON object.
     */
    var tcpHeader: String? = null
    /**
     * Display name of the chosen network, e.g. "KCP", which is lowercased to "kcp" on save.
     */
    var selectedNetwork = ""
    val networkViews = ArrayList<View>()
    lateinit var headers: Array<String>
    lateinit var quicSecurities: Array<String>

    /**
     * Per-network field views; save reads only the group that belongs to the chosen network.
     */
    var tcpHeaderView: TextView? = null
    var wsPathView: TextInputLayout? = null
    var wsHostView: TextInputLayout? = null
    var h2PathView: TextInputLayout? = null
    var h2HostView: TextInputLayout? = null
    var kcpTtiView: TextInputLayout? = null
    var kcpUplinkView: TextInputLayout? = null
    var kcpDownlinkView: TextInputLayout? = null
    var kcpCongestionView: SwitchMaterial? = null
    var kcpHeaderView: View? = null
    var kcpHeaderSpinner: Spinner? = null
    var quicSecurityView: View? = null
    var quicSecuritySpinner: Spinner? = null
    var quicKeyView: TextInputLayout? = null
    var quicHeaderView: View? = null
    var quicHeaderSpinner: Spinner? = null

    private lateinit var tlsSwitch: SwitchMaterial
    private lateinit var allowInsecureSwitch: SwitchMaterial
    private lateinit var muxSwitch: SwitchMaterial
    private lateinit var muxConcurrencyView: TextInputLayout
    /**
     * Built with this activity and invoked on every network choice.
     */
    private val networkViewsUpdater = NetworkViewsUpdater(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_add_endpoint)
        headers = resources.getStringArray(R.array.headers)
        quicSecurities = resources.getStringArray(R.array.quic_securities)
        // No extras means a new endpoint. With extras, a missing key reads as 0, and an id with no
        // row gets null from the DAO, so both cases also leave ep null and the screen adds a new
        // endpoint.
        val extras = intent.extras
        if (extras != null) {
            ep = EndpointDatabase.getInstance(application).endpointDao()
                .get(extras.getInt(Constants.ENDPOINT_ID_KEY))
        }
        tcpHeader = ep?.tcpHeader

        val networks = resources.getStringArray(R.array.networks)
        val networkSpinner = findViewById<Spinner>(R.id.endpoint_network_spinner)
        val networkAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, networks)
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        networkSpinner.adapter = networkAdapter
        // Stored network names are lowercase, so each display name is lowercased before the
        // comparison; with no match, as for a new endpoint, the spinner keeps its first entry.
        for (n in networks.withIndex()) {
            if (n.value.lowercase(Locale.getDefault()) == ep?.network) {
                networkSpinner.setSelection(n.index)
            }
        }
        // The spinner also reports its initial selection once it is laid out, so selectedNetwork
        // and the shown fields are set even if the user never touches it.
        networkSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedNetwork = networks[position]
                networkViewsUpdater()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        tlsSwitch = findViewById(R.id.endpoint_tls_switch)
        allowInsecureSwitch = findViewById(R.id.endpoint_allow_insecure_switch)
        muxSwitch = findViewById(R.id.endpoint_mux_switch)
        muxConcurrencyView = findViewById(R.id.endpoint_mux_concurrency)
        // Only an edited endpoint fills the switches and the mux count; a new one leaves them as
        // they are.
        ep?.let {
            tlsSwitch.isChecked = it.tls
            allowInsecureSwitch.isChecked = it.allowInsecure
            muxSwitch.isChecked = it.mux
            muxConcurrencyView.editText?.setText(it.muxConcurrency.toString())
        }
        tlsSwitch.setOnCheckedChangeListener(TlsCheckedListener(::updateTlsViews))
        muxSwitch.setOnCheckedChangeListener(MuxCheckedListener(::updateMuxViews))
        // The switches were set before their listeners were attached, so these calls make the
        // first visibility match the loaded state. For example, the allow-insecure switch shows at
        // once for a stored endpoint with TLS on.
        updateTlsViews()
        updateMuxViews()
    }

    private fun updateTlsViews() {
        allowInsecureSwitch.visibility = if (tlsSwitch.isChecked) View.VISIBLE else View.GONE
    }

    private fun updateMuxViews() {
        muxConcurrencyView.visibility = if (muxSwitch.isChecked) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item goes to the default handling.
        if (item.itemId != R.id.save_btn) {
            return super.onOptionsItemSelected(item)
        }
        // When editing, the loaded row is changed in place so update finds it by its id; a new
        // Endpoint has id 0, so insert gets a generated id.
        val endpoint = ep ?: Endpoint()
        endpoint.network = selectedNetwork.lowercase(Locale.getDefault())
        endpoint.tcpHeader = tcpHeader
        // Only the chosen network's fields are written, and the values for other networks stay as
        // previously stored.
        when (endpoint.network) {
            "ws" -> {
                endpoint.wsPath = text(wsPathView)
                endpoint.wsHost = text(wsHostView)
            }
            "h2" -> {
                endpoint.h2Path = text(h2PathView)
                endpoint.h2Host = text(h2HostView)
            }
            "kcp" -> {
                // Blank or non-numeric text keeps the previous number, e.g. an empty TTI on a new
                // endpoint stays 0.
                endpoint.kcpTti = text(kcpTtiView).toIntOrNull() ?: endpoint.kcpTti
                endpoint.kcpUplinkCapacity = text(kcpUplinkView).toIntOrNull() ?: endpoint.kcpUplinkCapacity
                endpoint.kcpDownlinkCapacity = text(kcpDownlinkView).toIntOrNull() ?: endpoint.kcpDownlinkCapacity
                // The !! here throws unless the kcp switch exists while kcp is chosen; the spinner
                // reads below need the same.
                endpoint.kcpCongestion = kcpCongestionView!!.isChecked
                endpoint.kcpHeader = lowercase(kcpHeaderSpinner)
            }
            "quic" -> {
                endpoint.quicSecurity = lowercase(quicSecuritySpinner)
                endpoint.quicKey = text(quicKeyView)
                endpoint.quicHeader = lowercase(quicHeaderSpinner)
            }
        }
        // TLS and mux are saved for every network, even while their extra field is hidden.
        endpoint.tls = tlsSwitch.isChecked
        endpoint.allowInsecure = allowInsecureSwitch.isChecked
        endpoint.mux = muxSwitch.isChecked
        // A blank count keeps the old value, which is 0 for a new endpoint.
        endpoint.muxConcurrency = text(muxConcurrencyView).toIntOrNull() ?: endpoint.muxConcurrency
        val dao = EndpointDatabase.getInstance(application).endpointDao()
        // ep, not endpoint, decides the operation: only a row that was loaded is updated.
        if (ep != null) {
            dao.update(endpoint)
        } else {
            dao.insert(endpoint)
        }
        // Returns to the previous screen without setting a result.
        finish()
        return true
    }

    private fun text(view: TextInputLayout?) = view?.editText?.text.toString()

    /** Names are stored lowercased, as NetworkViewsUpdater compares them. */
    private fun lowercase(spinner: Spinner?) = spinner!!.selectedItem.toString().lowercase(Locale.getDefault())
}
