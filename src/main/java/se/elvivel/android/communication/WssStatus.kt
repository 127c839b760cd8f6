/*
 * Socket states; WssClient picks OFFLINE without network and DISCONNECTED with it.
 */
package se.elvivel.android.communication

enum class WssStatus {
    OFFLINE,
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
