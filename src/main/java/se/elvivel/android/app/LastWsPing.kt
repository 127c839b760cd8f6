package se.elvivel.android.app

import se.elvivel.android.communication.modelws.WsActionPing

class LastWsPing {
    /**
     * Set from the stored ping when the instance is made, then by each ping received.
     */
    lateinit var ping: WsActionPing

    companion object
}
