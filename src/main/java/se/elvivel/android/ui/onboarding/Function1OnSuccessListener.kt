/*
 * Adapts a Kotlin function to a Play Services success listener, passing each result straight
 * through.
 */
package se.elvivel.android.ui.onboarding

import com.google.android.gms.tasks.OnSuccessListener

class Function1OnSuccessListener(val callback: (result: Any?) -> Unit)
  : OnSuccessListener<Any?> {
  override fun onSuccess(it: Any?) {
    callback(it)
  }
}
