package se.elvivel.android.util.extensions
