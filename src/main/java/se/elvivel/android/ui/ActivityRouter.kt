package se.elvivel.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import se.elvivel.android.R

/**
 * Opens screens that live outside the app.
 */
object ActivityRouter {

    /**
     * The FAQ is a web page, opened in whatever app handles ACTION_VIEW for it.
     */
    fun openFaq(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.faq_link))))
    }
}
