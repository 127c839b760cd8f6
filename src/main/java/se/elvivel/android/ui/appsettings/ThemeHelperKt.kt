package se.elvivel.android.ui.appsettings
