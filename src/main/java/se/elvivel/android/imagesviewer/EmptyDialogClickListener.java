package se.elvivel.android.imagesviewer;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * For dialog buttons that need no action beyond the dialog's own dismissal.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Intentionally does nothing
    }
}
