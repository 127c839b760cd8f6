package se.elvivel.android.repository

import se.mitarix.utils.AppSP

class ChatHeaderController(
    private val appSp: AppSP,
) {

}
