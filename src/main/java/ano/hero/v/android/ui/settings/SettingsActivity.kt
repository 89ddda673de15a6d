/*
 * Applies the theme, inflates the settings layout and puts a SettingsFragment into its content
 * container.
 */
package ano.hero.v.android.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ano.hero.v.android.R
import ano.hero.v.android.common.applyTheme

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_settings)
        // Skipped on recreation, where the fragment manager restores the existing fragment; adding
        // again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(
                R.id.content_settings,
                SettingsFragment()
            )
            .commit()
    }
}
