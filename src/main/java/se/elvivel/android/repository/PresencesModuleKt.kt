package se.elvivel.android.repository
