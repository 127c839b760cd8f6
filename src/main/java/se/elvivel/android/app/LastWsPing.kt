package se.elvivel.android.app

import se.elvivel.android.communication.modelws.WsActionPing

class LastWsPing {
    /**
     * Null until a ping has been stored.
     */
    var ping: WsActionPing? = null

    companion object
}
