/*
 * Shows the activity's loading dialog while the flag is true and dismisses it when the flag is
 * false.
 */
package se.elvivel.android.ui.main

class MainActivitySubscribeLiveData47(val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        if (loading) {
            activity.loadingDialog.value.show()
        } else {
            activity.loadingDialog.value.dismiss()
        }
    }
}
