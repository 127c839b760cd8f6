package se.elvivel.android.ui.reminder
