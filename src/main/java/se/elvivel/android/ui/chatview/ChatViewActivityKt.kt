package se.elvivel.android.ui.chatview
