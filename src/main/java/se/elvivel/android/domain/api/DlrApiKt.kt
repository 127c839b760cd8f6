package se.elvivel.android.domain.api
