package se.elvivel.android.ui.community.page
