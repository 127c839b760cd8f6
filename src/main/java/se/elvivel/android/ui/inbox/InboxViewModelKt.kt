package se.elvivel.android.ui.inbox
