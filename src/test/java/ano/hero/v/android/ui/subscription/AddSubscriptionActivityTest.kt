/*
 * Tests AddSubscriptionActivity under Robolectric against the real Room table. Adding inserts one
 * row and sends one broadcast, editing shows the stored row and updates it, and an id with no row
 * falls back to adding. It also defines closeInstance, which the endpoint tests use too.
 */
package ano.hero.v.android.ui.subscription

import android.content.Intent
import androidx.room.RoomDatabase
import ano.hero.v.android.R
import ano.hero.v.android.common.Constants
import ano.hero.v.android.storage.Subscription
import ano.hero.v.android.storage.SubscriptionDatabase
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Closes a database's shared instance, so that the next test opens its own. */
fun closeInstance(database: Class<out RoomDatabase>) {
    // Reads the private instance field through reflection, since getInstance offers no way to drop
    // the cached database.
    val field = database.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as RoomDatabase?)?.close()
    // With the field null, the next getInstance call builds a new database.
    field.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
class AddSubscriptionActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built when the test class is created, so it is the same instance the activity gets until
     * closeDatabase runs.
     */
    private val dao = SubscriptionDatabase.getInstance(app).subscriptionDao()

    @After
    fun closeDatabase() = closeInstance(SubscriptionDatabase::class.java)

    private fun open(id: Int? = null): AddSubscriptionActivity {
        val intent = Intent(app, AddSubscriptionActivity::class.java)
        if (id != null) intent.putExtra(Constants.SUBSCRIPTION_ID_KEY, id)
        return Robolectric.buildActivity(AddSubscriptionActivity::class.java, intent).setup().get()
    }

    private fun AddSubscriptionActivity.field(id: Int) = findViewById<TextInputLayout>(id).editText!!

    private fun AddSubscriptionActivity.save(remark: String, url: String) {
        field(R.id.text_input_remark).setText(remark)
        field(R.id.text_input_url).setText(url)
        shadowOf(this).clickMenuItem(R.id.save_btn)
        assertTrue(isFinishing)
    }

    @Test
    fun addInsertsAndBroadcasts() {
        open().save("Home", "https://example.org/a")
        // The first insert into an empty table gets id 1, and lastUpdated stays null.
        assertEquals(Subscription(1, "Home", "https://example.org/a", null), dao.get(1))
        assertNull(dao.get(2))
        // single() also fails if more than one broadcast was sent.
        assertEquals("subscription_data_changed", shadowOf(app).broadcastIntents.single().action)
    }

    @Test
    fun editShowsTheRowAndUpdatesIt() {
        // Id 0 lets Room assign 1, which is the id opened next.
        dao.insert(Subscription(0, "Home", "https://example.org/a", null))
        val activity = open(1)
        assertEquals("Home", activity.field(R.id.text_input_remark).text.toString())
        assertEquals("https://example.org/a", activity.field(R.id.text_input_url).text.toString())
        // The edit screen shows the remark as its title.
        assertEquals("Home", activity.title)
        activity.save("Home", "https://example.org/b")
        assertEquals("https://example.org/b", dao.get(1)!!.url)
        // No second row appears, so saving updated the row in place.
        assertNull(dao.get(2))
    }

    @Test
    fun unknownIdInsertsANewRow() {
        // Id 7 has no row, so saving inserts a new one, which gets id 1.
        open(7).save("Work", "https://example.org/w")
        assertEquals("Work", dao.get(1)!!.remark)
    }
}
