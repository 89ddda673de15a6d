/*
 * Drives AddEndpointActivity under Robolectric. The tests open it with or without an endpoint id,
 * choose networks by spinner index, answer the header dialog, toggle switches and save through the
 * menu. They then check the views shown and the stored row. After each test the shared endpoint
 * database is closed, so the next test opens its own.
 */
package ano.hero.v.android.ui.endpoint

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import ano.hero.v.android.R
import ano.hero.v.android.common.Constants
import ano.hero.v.android.common.formatJsonString
import ano.hero.v.android.storage.EndpointDatabase
import ano.hero.v.android.ui.subscription.closeInstance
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddEndpointActivityTest {
    @After
    fun closeDatabase() = closeInstance(EndpointDatabase::class.java)

    /**
     * Runs queued main-thread work, such as the spinner's selection callback and the dialog's
     * button handling, before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(id: Int? = null): AddEndpointActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddEndpointActivity::class.java)
        if (id != null) intent.putExtra(Constants.ENDPOINT_ID_KEY, id)
        // setup() takes the activity through creation up to a visible, resumed state, so the
        // initial spinner selection and switch visibility are already applied.
        return Robolectric.buildActivity(AddEndpointActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Index order in the networks array, as the first test shows: 0 is tcp, 1 ws, 2 h2, 3 kcp and
     * 4 quic.
     */
    private fun AddEndpointActivity.choose(network: Int) {
        findViewById<Spinner>(R.id.endpoint_network_spinner).setSelection(network)
        idle()
    }

    private fun AddEndpointActivity.shown(): List<View> {
        // The fields shown for the chosen network are the children of this container, in order.
        val group = findViewById<ViewGroup>(R.id.network_views)
        return (0 until group.childCount).map(group::getChildAt)
    }

    @Test
    fun eachNetworkShowsItsOwnViews() {
        val activity = open()
        // A new endpoint starts on the first network, whose only field is the tcp header view.
        assertEquals(listOf(activity.tcpHeaderView), activity.shown())
        activity.choose(1)
        assertEquals(listOf(activity.wsPathView, activity.wsHostView), activity.shown())
        // Choosing out of order and ending on h2 checks that each choice replaces the previous
        // group instead of adding to it.
        activity.choose(3)
        assertEquals(
            listOf(
                activity.kcpTtiView,
                activity.kcpUplinkView,
                activity.kcpDownlinkView,
                activity.kcpCongestionView,
                activity.kcpHeaderView,
            ),
            activity.shown(),
        )
        activity.choose(4)
        assertEquals(listOf(activity.quicSecurityView, activity.quicKeyView, activity.quicHeaderView), activity.shown())
        activity.choose(2)
        assertEquals(listOf(activity.h2PathView, activity.h2HostView), activity.shown())
    }

    @Test
    fun headerDialogKeepsFormattedJson() {
        val activity = open()
        /** Opens the dialog, types the text and presses the button; returns what the dialog showed. */
        fun answer(text: String, button: Int): String {
            // Clicking the header view opens the dialog, and the latest dialog is the one just
            // shown.
            activity.tcpHeaderView!!.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val input = dialog.findViewById<EditText>(R.id.multiline_dialog_text)!!
            // Read before typing, so callers see what the dialog was pre-filled with.
            val shown = input.text.toString()
            input.setText(text)
            dialog.getButton(button).performClick()
            idle()
            return shown
        }
        // Two-space indent and one field per line, as JSONObject.toString(2) produces.
        val formatted = "{\n  \"type\": \"a b\"\n}"
        answer("{\"type\": \"a b\"}", DialogInterface.BUTTON_POSITIVE)
        assertEquals(formatted, activity.tcpHeader)
        // Cancel shows the stored formatted text and leaves tcpHeader unchanged.
        assertEquals(formatted, answer("{}", DialogInterface.BUTTON_NEGATIVE))
        assertEquals(formatted, activity.tcpHeader)
        // Text that is not a JSON object clears the header to null instead of keeping the old one.
        answer("not json", DialogInterface.BUTTON_POSITIVE)
        assertNull(activity.tcpHeader)
        answer("{}", DialogInterface.BUTTON_POSITIVE)
        // Empty text also gives null, even right after a valid header was stored.
        answer("", DialogInterface.BUTTON_POSITIVE)
        assertNull(activity.tcpHeader)
    }

    @Test
    fun switchesShowTheirOwnFieldWhileOn() {
        val activity = open()
        for ((switch, field) in listOf(
            R.id.endpoint_tls_switch to R.id.endpoint_allow_insecure_switch,
            R.id.endpoint_mux_switch to R.id.endpoint_mux_concurrency,
        )) {
            val button = activity.findViewById<CompoundButton>(switch)
            val view = activity.findViewById<View>(field)
            // A new endpoint has both switches off, so each dependent field starts hidden and then
            // follows every click.
            assertEquals(View.GONE, view.visibility)
            button.performClick()
            assertEquals(View.VISIBLE, view.visibility)
            button.performClick()
            assertEquals(View.GONE, view.visibility)
        }
    }

    @Test
    fun savedEndpointOpensAgainWithAllItsFields() {
        val activity = open()
        activity.choose(3)
        // Downlink is left blank, so it saves as 0; only the fields that were set are read back.
        activity.kcpTtiView!!.editText!!.setText("20")
        activity.kcpUplinkView!!.editText!!.setText("5")
        activity.kcpCongestionView!!.isChecked = true
        activity.kcpHeaderSpinner!!.setSelection(3)
        activity.findViewById<CompoundButton>(R.id.endpoint_tls_switch).isChecked = true
        shadowOf(activity).clickMenuItem(R.id.save_btn)
        assertTrue(activity.isFinishing)

        // The first row inserted into this test's database gets id 1.
        val again = open(1)
        // The spinner was matched from the stored "kcp" and reports its display name.
        assertEquals("KCP", again.selectedNetwork)
        assertEquals("20", again.kcpTtiView!!.editText!!.text.toString())
        assertEquals("5", again.kcpUplinkView!!.editText!!.text.toString())
        assertTrue(again.kcpCongestionView!!.isChecked)
        assertEquals("wechat-video", again.kcpHeaderSpinner!!.selectedItem)
        assertTrue(again.findViewById<CompoundButton>(R.id.endpoint_tls_switch).isChecked)
    }

    @Test
    fun formatJsonStringFormatsObjectsOnly() {
        assertEquals("{\n  \"type\": \"none\"\n}", "{\"type\":\"none\"}".formatJsonString())
        // An array is valid JSON but not an object, so the result is null.
        assertNull("[1]".formatJsonString())
    }
}
