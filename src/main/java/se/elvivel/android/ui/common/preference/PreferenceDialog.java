package se.elvivel.android.ui.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import se.elvivel.android.R;

/**
 * A preference row that asks for confirmation: a tap shows its label and description in a dialog,
 * and OK runs onConfirmListener.
 */
public class PreferenceDialog extends PreferenceLink {

    public DialogInterface.OnClickListener onConfirmListener;

    public PreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setMessage(description)
                .setPositiveButton(R.string.ok, onConfirmListener)
                .setNegativeButton(R.string.cancel, null)
                .show());
    }
}
