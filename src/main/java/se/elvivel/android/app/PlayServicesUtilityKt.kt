/*
 * Request code under which the Play services error dialog reports its outcome to the calling
 * activity.
 */
package se.elvivel.android.app

const val PLAY_SERVICES_RESULT_CODE = 9000
