/*
 * Lazy view lookups for the row holders: getLazy finds extra_stub_views under the receiver, and
 * lazyGetViewStub inflates a stub with a chosen layout the first time it is read.
 */
@file:JvmName("MessageRowExtentionKt")

package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import se.elvivel.android.R

@UiThread
fun <T : View> View.getLazy(): Lazy<T?> {
    return lazy { findViewById<T>(R.id.extra_stub_views) }
}

@UiThread
fun <T : View> View.lazyGetViewStub(
    @IdRes stubId: Int,
    @LayoutRes layoutResource: Int?
): Lazy<T> {
    return lazy {
        if (layoutResource != null) {
            (findViewById<View>(stubId) as ViewStub).apply {
                this.layoutResource = layoutResource
            }.inflate() as T
        } else {
            // With no layout the stub is never inflated. The new View has no id and no children,
            // so getLazy lookups made on it return null.
            View(context) as T
        }
    }
}
