package se.elvivel.android.marketing
