package se.elvivel.android.ui.zendesk
