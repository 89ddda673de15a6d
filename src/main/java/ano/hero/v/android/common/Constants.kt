/*
 * Holds the intent extra keys that name which stored subscription or endpoint a screen should
 * edit.
 */
package ano.hero.v.android.common

object Constants {
    const val SUBSCRIPTION_ID_KEY = "subscription_id"
    const val ENDPOINT_ID_KEY = "endpoint_id"
}
