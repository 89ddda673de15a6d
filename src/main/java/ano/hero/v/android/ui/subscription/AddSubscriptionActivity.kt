/*
 * Edits or creates a subscription. When started with extras, onCreate loads the record by id into
 * the remark and URL fields. The save menu action then either updates that loaded record or
 * inserts a new one. The subscription field holds the loaded record between onCreate and save, and
 * so decides which path runs. After saving, the activity broadcasts subscription_data_changed and
 * closes.
 */
package ano.hero.v.android.ui.subscription

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import ano.hero.v.android.R
import ano.hero.v.android.common.Constants
import ano.hero.v.android.common.applyTheme
import ano.hero.v.android.storage.Subscription
import ano.hero.v.android.storage.SubscriptionDatabase
import com.google.android.material.textfield.TextInputLayout

class AddSubscriptionActivity : AppCompatActivity() {
    /**
     * Both views are looked up once in onCreate and read again on save.
     */
    private var remarkView: TextInputLayout? = null
    private var urlView: TextInputLayout? = null
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_add_subscription)
        remarkView = findViewById(R.id.text_input_remark);
        urlView = findViewById(R.id.text_input_url);
        val extras = intent.extras
        if (extras != null) {
            // Without the key, getInt yields 0, so id 0 is looked up.
            val id = extras.getInt(Constants.SUBSCRIPTION_ID_KEY);
            val database = SubscriptionDatabase.getInstance(application);
            val dao = database.subscriptionDao();
            // A null result leaves the form empty and makes save insert instead of update.
            subscription = dao.get(id);
            if (subscription != null) {
                remarkView?.let {
                    it.editText?.setText(subscription!!.remark);
                    title = subscription!!.remark;
                }
                urlView?.editText?.setText(subscription!!.url);
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save_btn) {
            val remark = remarkView?.let { it.editText?.text.toString() }
            val url = urlView?.let { it.editText?.text.toString() }
            if (subscription != null) {
                subscription!!.remark = remark
                subscription!!.url = url
                val database = SubscriptionDatabase.getInstance(application);
                val dao = database.subscriptionDao();
                dao.update(subscription!!);
            } else {
                val newSubscription = Subscription(
                    0,
                    remark,
                    url,
                    null
                );
                val database = SubscriptionDatabase.getInstance(application);
                val dao = database.subscriptionDao();
                dao.insert(newSubscription);
            }
            // Sent after both update and insert and carries no extras, so listeners only learn
            // that something changed.
            sendBroadcast(Intent("subscription_data_changed"))
            finish()
            return true
        }
        // Other items, such as Up, fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
