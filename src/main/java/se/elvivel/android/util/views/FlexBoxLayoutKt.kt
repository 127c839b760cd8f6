package se.elvivel.android.util.views
