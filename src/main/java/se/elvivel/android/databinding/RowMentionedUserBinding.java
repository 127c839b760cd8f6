package se.elvivel.android.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding with no fields, so it keeps no view references.
 */
public final class RowMentionedUserBinding implements ViewBinding {
}
