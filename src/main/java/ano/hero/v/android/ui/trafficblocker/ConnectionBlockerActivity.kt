/*
 * Hosts the connection blocker settings screen by applying the theme, inflating the layout and
 * placing a ConnectionBlockerFragment in its content container.
 */
package ano.hero.v.android.ui.trafficblocker

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ano.hero.v.android.R
import ano.hero.v.android.common.applyTheme

class ConnectionBlockerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)

        setContentView(R.layout.activity_conn_blocker)

        // Skipped on recreation, since the fragment manager restores the earlier fragment and
        // adding it again would duplicate it.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.content_conn_blocker, ConnectionBlockerFragment())
            .commit()
    }
}
