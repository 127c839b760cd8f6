package se.elvivel.android.story
