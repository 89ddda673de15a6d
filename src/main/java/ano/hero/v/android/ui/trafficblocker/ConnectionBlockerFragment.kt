/*
 * Shows the conn_blocker preference screen and stores its values in a private shared preferences
 * file.
 */
package ano.hero.v.android.ui.trafficblocker

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import ano.hero.v.android.R

class ConnectionBlockerFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.run {
            // Must come before setPreferencesFromResource, so the inflated preferences bind to
            // this named file instead of the default one.
            sharedPreferencesName = getString(R.string.config_preference)
            sharedPreferencesMode = Context.MODE_PRIVATE
        }
        setPreferencesFromResource(R.xml.conn_blocker, rootKey)
    }
}
