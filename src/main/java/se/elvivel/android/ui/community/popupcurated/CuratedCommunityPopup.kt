package se.elvivel.android.ui.community.popupcurated
