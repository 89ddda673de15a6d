/*
 * Runs the given TLS view refresh callback whenever the checkbox toggles, ignoring the checked
 * value.
 */
package ano.hero.v.android.ui.endpoint

import android.widget.CompoundButton

/** TLS checked listener. */
internal class TlsCheckedListener(private val updateTlsViews: () -> Unit) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) = updateTlsViews()
}
