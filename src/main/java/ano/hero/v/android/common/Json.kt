/*
 * Turns text into an indented JSON object, giving null instead of throwing when the text is not a
 * JSON object.
 */
package ano.hero.v.android.common

import org.json.JSONException
import org.json.JSONObject

/** The JSON object in this text, formatted with two-space indents; null when it is not one. */
fun String.formatJsonString(): String? =
    try {
        JSONObject(this).toString(2)
    } catch (e: JSONException) {
        null
    }
