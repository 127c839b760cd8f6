package se.elvivel.android.communication.api2
