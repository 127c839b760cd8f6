package se.elvivel.android.ui.forward
