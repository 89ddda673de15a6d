/*
 * Checks the settings and connection-blocker screens against the same private preferences file
 * that Settings.kt reads. A chosen theme or switch lands in the file, and reset empties it. Every
 * listed screen follows the stored theme when created, and recreating a screen does not add a
 * second fragment.
 */
package ano.hero.v.android.ui.settings

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import ano.hero.v.android.R
import ano.hero.v.android.ui.endpoint.AddEndpointActivity
import ano.hero.v.android.ui.subscription.AddSubscriptionActivity
import ano.hero.v.android.ui.trafficblocker.ConnectionBlockerActivity
import ano.hero.v.android.ui.trafficblocker.ConnectionBlockerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uses the same file name as the app's preferences helper, so values written here are the ones
     * the screens read.
     */
    private val preferences = app.getSharedPreferences(app.getString(R.string.config_preference), Context.MODE_PRIVATE)

    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    private fun settings() =
        open(SettingsActivity::class.java).supportFragmentManager.findFragmentById(R.id.content_settings) as SettingsFragment

    @Test
    fun choosingDarkStoresIt() {
        settings().findPreference<ListPreference>("theme")!!.value = "dark"
        assertEquals("dark", preferences.getString("theme", null))
    }

    @Test
    fun resetEmptiesTheFileAndShowsTheDefault() {
        // commit() writes synchronously, so both values exist before the screen opens.
        preferences.edit().putString("theme", "dark").putBoolean("block_connections", true).commit()
        val fragment = settings()
        fragment.findPreference<Preference>("reset_settings")!!.performClick()
        assertFalse(preferences.contains("block_connections"))
        // With the file empty, the list shows its default value, "light".
        assertEquals("light", fragment.findPreference<ListPreference>("theme")!!.value)
    }

    @Test
    fun everyScreenTakesTheStoredTheme() {
        val screens = listOf(
            SettingsActivity::class.java,
            ConnectionBlockerActivity::class.java,
            AddSubscriptionActivity::class.java,
            AddEndpointActivity::class.java,
        )
        val value = TypedValue()
        // A screen counts as light when its theme resolves isLightTheme to a nonzero value; the
        // same TypedValue is reused between calls.
        fun isLight(screen: Class<out Activity>) =
            open(screen).theme.resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0
        // With no stored theme, every screen gets the light one.
        assertTrue(screens.all(::isLight))
        // Screens opened after this store read "dark" in onCreate, so none of them is light.
        preferences.edit().putString("theme", "dark").commit()
        assertTrue(screens.none(::isLight))
    }

    @Test
    fun connectionBlockerSwitchIsStored() {
        val activity = open(ConnectionBlockerActivity::class.java)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_conn_blocker) as ConnectionBlockerFragment
        // One click turns the switch on from its off default.
        fragment.findPreference<SwitchPreferenceCompat>("block_connections")!!.performClick()
        assertTrue(preferences.getBoolean("block_connections", false))
    }

    @Test
    fun recreatedScreensHoldOneFragment() {
        for (screen in listOf(SettingsActivity::class.java, ConnectionBlockerActivity::class.java))
            // Recreating the activity must keep a single fragment instead of adding one per
            // creation.
            assertEquals(1, Robolectric.buildActivity(screen).setup().recreate().get().supportFragmentManager.fragments.size)
    }
}
