package se.elvivel.android.ui.pinmessages
