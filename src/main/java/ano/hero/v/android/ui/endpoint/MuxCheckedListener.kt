/*
 * Turns a no-argument callback into a checked-change listener that runs it on every toggle,
 * whatever the new state.
 */
package ano.hero.v.android.ui.endpoint

import android.widget.CompoundButton

/** Mux checked listener. */
internal class MuxCheckedListener(private val updateMuxViews: () -> Unit) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) = updateMuxViews()
}
