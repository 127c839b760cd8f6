package se.elvivel.android.ui.qr.group
