/*
 * Rebuilds AddEndpointActivity's transport-specific input rows for whichever network is selected.
 * It is called as a plain function and first detaches every view recorded in
 * activity.networkViews. It then inflates a fresh set of rows for the selected network, stores
 * each row in its activity field, and prefills the rows from activity.ep when an endpoint is being
 * edited. Finally it appends the rows to the network_views container in list order. The
 * networkViews list is shared state that lets each call remove exactly what the previous call
 * added.
 */
package ano.hero.v.android.ui.endpoint

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout

import ano.hero.v.android.R

import java.util.Locale

/** Network views updater. */
internal class NetworkViewsUpdater(val activity: AddEndpointActivity) : () -> Unit {
    override fun invoke() = updateNetworkViews()

    private fun updateNetworkViews() {
        // Each listed view was attached by the previous run, and removing it prevents duplicate
        // rows. The cast requires a non-null parent, so every view in the list must still be
        // attached.
        for (view in activity.networkViews) {
            (view.parent as ViewGroup).removeView(view)
        }

        // Clearing keeps the list equal to what is on screen, and a network name with no branch
        // below leaves it empty.
        activity.networkViews.clear()

        val group = activity.findViewById<ViewGroup>(R.id.network_views)

        // Matching ignores case, using the default locale. For example, "WS" and "ws" both take
        // the ws branch, and any other name adds no rows.
        when (activity.selectedNetwork.lowercase(Locale.getDefault())) {
            "tcp" -> {
                activity.tcpHeaderView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_tcp_header, null)
                            as TextView)
                // Only the tcp row gets a click handler; it opens the header dialog, which reaches
                // the activity through this updater.
                activity.tcpHeaderView?.setOnClickListener(NetworkHeaderClickListener(this))
                activity.networkViews.add(activity.tcpHeaderView!!)
            }
            "ws" -> {
                activity.wsPathView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_ws_path, null)
                            as TextInputLayout)
                activity.wsHostView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_ws_host, null)
                        as TextInputLayout)
                // Fields are prefilled only when an existing endpoint is being edited; for a new
                // one ep is null and the layout defaults remain.
                val ep = activity.ep
                if (ep != null) {
                    activity.wsPathView?.editText?.setText(ep.wsPath)
                    activity.wsHostView?.editText?.setText(ep.wsHost)
                }
                activity.networkViews.add(activity.wsPathView!!)
                activity.networkViews.add(activity.wsHostView!!)
            }
            "h2" -> {
                activity.h2PathView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_h2_path, null)
                            as TextInputLayout)
                activity.h2HostView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_h2_host, null)
                        as TextInputLayout)
                val ep = activity.ep
                if (ep != null) {
                    activity.h2PathView?.editText?.setText(ep.h2Path)
                    activity.h2HostView?.editText?.setText(ep.h2Host)
                }
                activity.networkViews.add(activity.h2PathView!!)
                activity.networkViews.add(activity.h2HostView!!)
            }
            "kcp" -> {
                activity.kcpTtiView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_kcp_tti, null)
                            as TextInputLayout)
                activity.kcpUplinkView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_kcp_uplink, null)
                            as TextInputLayout)
                activity.kcpDownlinkView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_kcp_downlink, null)
                            as TextInputLayout)
                activity.kcpCongestionView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_kcp_congestion, null)
                            as SwitchMaterial)
                activity.kcpHeaderView =
                    activity.layoutInflater.inflate(R.layout.add_endpoint_kcp_header, null)
                // The spinner is inside the inflated header row, so it is looked up in that row
                // rather than in the activity.
                activity.kcpHeaderSpinner =
                    activity.kcpHeaderView!!.findViewById(R.id.endpoint_kcp_header_spinner)
                // The spinner displays activity.headers as given, and the same list is searched
                // below to restore the saved selection.
                val kcpHeaderAdapter =
                    ArrayAdapter(activity, android.R.layout.simple_spinner_item, activity.headers)
                kcpHeaderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.kcpHeaderSpinner!!.adapter = kcpHeaderAdapter

                val ep = activity.ep
                if (ep != null) {
                    activity.kcpTtiView?.editText?.setText(ep.kcpTti.toString())
                    activity.kcpUplinkView?.editText?.setText(ep.kcpUplinkCapacity.toString())
                    activity.kcpDownlinkView?.editText?.setText(ep.kcpDownlinkCapacity.toString())
                    val congestion = ep.kcpCongestion
                    // A null kcpCongestion leaves the switch at its inflated default.
                    if (congestion != null) {
                        activity.kcpCongestionView?.isChecked = congestion
                    }

                    // Each display entry is lowercased before it is compared with the stored
                    // header, so an entry "None" would match a stored "none". There is no break,
                    // so if several entries match, the last one is selected. If none match, the
                    // spinner stays on its first item.
                    for (h in activity.headers.withIndex()) {
                        val headerLwr = h.value.lowercase(Locale.getDefault())
                        if (headerLwr == ep.kcpHeader) {
                            activity.kcpHeaderSpinner!!.setSelection(h.index)
                        }
                    }
                }

                // The order of these adds sets the order in which the rows appear in the
                // container.
                activity.networkViews.add(activity.kcpTtiView!!)
                activity.networkViews.add(activity.kcpUplinkView!!)
                activity.networkViews.add(activity.kcpDownlinkView!!)
                activity.networkViews.add(activity.kcpCongestionView!!)
                activity.networkViews.add(activity.kcpHeaderView!!)
            }
            "quic" -> {
                activity.quicSecurityView =
                    activity.layoutInflater.inflate(R.layout.add_endpoint_quic_security, null)
                activity.quicSecuritySpinner =
                    activity.quicSecurityView!!.findViewById(R.id.endpoint_quic_security_spinner)
                val quicSecurityAdapter =
                    ArrayAdapter(
                        activity,
                        android.R.layout.simple_spinner_item,
                        activity.quicSecurities,
                    )
                quicSecurityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.quicSecuritySpinner!!.adapter = quicSecurityAdapter

                activity.quicKeyView =
                    (activity.layoutInflater.inflate(R.layout.add_endpoint_quic_key, null)
                            as TextInputLayout)

                activity.quicHeaderView =
                    activity.layoutInflater.inflate(R.layout.add_endpoint_quic_header, null)
                activity.quicHeaderSpinner =
                    activity.quicHeaderView!!.findViewById(R.id.endpoint_quic_header_spinner)
                val quicHeaderAdapter =
                    ArrayAdapter(activity, android.R.layout.simple_spinner_item, activity.headers)
                quicHeaderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.quicHeaderSpinner!!.adapter = quicHeaderAdapter

                val ep = activity.ep
                if (ep != null) {
                    // The stored security value is matched the same way as the headers: it is
                    // compared with each lowercased entry, and the last match is selected.
                    for (q in activity.quicSecurities.withIndex()) {
                        val quicSecurityLwr = q.value.lowercase(Locale.getDefault())
                        if (quicSecurityLwr == ep.quicSecurity) {
                            activity.quicSecuritySpinner!!.setSelection(q.index)
                        }
                    }

                    activity.quicKeyView?.editText?.setText(ep.quicKey.toString())

                    for (h in activity.headers.withIndex()) {
                        val headerLwr = h.value.lowercase(Locale.getDefault())
                        if (headerLwr == ep.quicHeader) {
                            activity.quicHeaderSpinner!!.setSelection(h.index)
                        }
                    }
                }

                activity.networkViews.add(activity.quicSecurityView!!)
                activity.networkViews.add(activity.quicKeyView!!)
                activity.networkViews.add(activity.quicHeaderView!!)
            }
        }

        // The rows are appended in the order collected, so the container now shows only the
        // current network's rows.
        for (view in activity.networkViews) {
            group.addView(view)
        }
    }
}
