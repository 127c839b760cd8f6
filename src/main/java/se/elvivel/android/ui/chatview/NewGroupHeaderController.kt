package se.elvivel.android.ui.chatview

/** @suppress **/
class NewGroupHeaderController
