/*
 * Opens a multiline text dialog for editing the activity's TCP header as JSON text. The current
 * tcpHeader is passed through formatJsonString and shown in the input, and OK writes the formatted
 * input back to tcpHeader. Text that is blank, or that formatJsonString returns null for, clears
 * tcpHeader to null, both when the dialog opens and when OK is pressed. Cancel uses the shared
 * CancelClickListener and stores nothing.
 */
package ano.hero.v.android.ui.endpoint

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import ano.hero.v.android.R
import ano.hero.v.android.common.formatJsonString

/** Network header on-click listener. */
internal class NetworkHeaderClickListener(private val updater: NetworkViewsUpdater) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(updater.activity)
        // The spinner group is passed only as the parent for layout parameters; attachToRoot is
        // false, so the dialog view is not added to it.
        val group = updater.activity.findViewById<ViewGroup>(R.id.endpoint_network_spinner)
        val inflater = LayoutInflater.from(updater.activity)
        val dialogView = inflater.inflate(R.layout.multiline_input_dialog, group, false)
        val input = dialogView.findViewById<EditText>(R.id.multiline_dialog_text)
        input.hint = "\n{\n  \"type\": \"none\"\n}\n" + "                            "
        val existingHeader = updater.activity.tcpHeader
        // This clearing happens before any button is pressed, so an empty or unformattable header
        // stays null even if the dialog is then cancelled.
        if (existingHeader != null) {
            if (!existingHeader.isEmpty()) {
                val formatted = existingHeader.formatJsonString()
                if (formatted != null) {
                    input.setText(formatted)
                } else {
                    updater.activity.tcpHeader = null
                }
            } else {
                updater.activity.tcpHeader = null
            }
        }
        builder.setView(dialogView)
        builder.setPositiveButton(
            android.R.string.ok,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    val value = input.text.toString()
                    // The value is read after dismiss through the captured input reference; an
                    // empty field stores null rather than an empty string.
                    if (!value.isEmpty()) {
                        val formatted = value.formatJsonString()
                        if (formatted != null) {
                            updater.activity.tcpHeader = formatted
                        } else {
                            updater.activity.tcpHeader = null
                        }
                    } else {
                        updater.activity.tcpHeader = null
                    }
                }
            },
        )
        builder.setNegativeButton(android.R.string.cancel, CancelClickListener)
        builder.show()
    }
}
