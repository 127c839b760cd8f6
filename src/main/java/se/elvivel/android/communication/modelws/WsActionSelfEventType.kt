/*
 * Maps self event names sent on the socket to enum constants.
 */
package se.elvivel.android.communication.modelws

enum class WsActionSelfEventType(val wireName: String) {
    SmartSmsFallback("smart_sms_fallback"),
    Unknown("unknown");

    companion object
}
