/*
 * Shared singleton for dialog cancel buttons; it cancels whichever dialog it is attached to.
 */
package ano.hero.v.android.ui.endpoint

import android.content.DialogInterface

/** Any cancel button on-click listener. */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.cancel()
}
