package se.elvivel.android.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this layout; it declares no view fields.
 */
public final class ChatviewListrowEventBinding implements ViewBinding {


}
