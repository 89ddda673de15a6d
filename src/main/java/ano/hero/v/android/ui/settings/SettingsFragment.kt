/*
 * Builds the settings list from the preferences XML, backed by a private shared-preferences file
 * named by a string resource, and makes the reset entry restore defaults and rebuild the list.
 */
package ano.hero.v.android.ui.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ano.hero.v.android.R
import ano.hero.v.android.common.resetDefaultSettings

class SettingsFragment: PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        initPreferences(rootKey)
    }

    private fun initPreferences(rootKey: String?) {
        // Name and mode are set before inflating so that every preference reads and writes this
        // file.
        preferenceManager.sharedPreferencesName = getString(R.string.config_preference)
        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
        setPreferencesFromResource(R.xml.preferences, rootKey)
        val resetPref = findPreference<Preference>("reset_settings")
        resetPref?.setOnPreferenceClickListener {
            resetDefaultSettings(activity)
            // Reload so the screen shows the restored defaults
            initPreferences(rootKey)
            // True tells the framework that the click was handled.
            true
        }
    }
}
