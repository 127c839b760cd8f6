package se.elvivel.android.communication
