/*
 * Reads and clears the app's private settings file, whose name comes from a string resource.
 * applyTheme has to run before setContentView so the layout is built with the chosen theme.
 */
package ano.hero.v.android.common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import ano.hero.v.android.R

private fun preferences(activity: Activity): SharedPreferences =
    activity.getSharedPreferences(activity.getString(R.string.config_preference), Context.MODE_PRIVATE)

/** Sets the theme chosen in the settings screen; light when none is stored. */
fun applyTheme(activity: Activity) {
    // Any stored value other than "dark", including none at all, gives the light theme.
    val dark = preferences(activity).getString("theme", "light") == "dark"
    activity.setTheme(if (dark) R.style.AppTheme_Dark else R.style.AppTheme_Light)
}

/** Empties the settings file, so every setting falls back to its default. */
fun resetDefaultSettings(activity: Activity?) {
    if (activity != null) {
        // apply() empties the in-memory file at once and writes to disk in the background.
        preferences(activity).edit().clear().apply()
    }
}
