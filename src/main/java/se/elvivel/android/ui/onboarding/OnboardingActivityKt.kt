package se.elvivel.android.ui.onboarding
