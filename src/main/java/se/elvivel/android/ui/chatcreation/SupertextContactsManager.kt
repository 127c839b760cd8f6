package se.elvivel.android.ui.chatcreation
