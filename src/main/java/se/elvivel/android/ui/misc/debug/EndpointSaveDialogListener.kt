/*
 * Saves forced API and WebSocket endpoints from two inputs when the dialog button is pressed.
 */
package se.elvivel.android.ui.misc.debug

import android.content.DialogInterface
import android.text.TextUtils
import android.widget.EditText

class EndpointSaveDialogListener(
    private val apiInput: EditText,
    private val wsInput: EditText,
    private val activity: DebugActivityV2
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val api = apiInput.text.toString().trim { it <= ' ' }
        val ws = wsInput.text.toString().trim { it <= ' ' }

        // Both trimmed values must be non-empty; if either is blank, forcing is switched off
        // instead, so a half-filled form resets to defaults rather than keeping earlier overrides.
        if (!TextUtils.isEmpty(api) && !TextUtils.isEmpty(ws)) {
            activity.serverEndpoint.forceEndpoints(ws, api)
            activity.logMessage("Done! Restart the app. \n API: $api \n WS: $ws")
        } else {
            activity.serverEndpoint.disableEndpointForcing()
            activity.logMessage("Invalit inputs. The endpoints are now set to default.")
        }
    }
}
