/*
 * A choice preference that inflates the shared preference_link layout into itself and fills title
 * and description from label and description. A tap on the toggle container opens the dialog
 * through showDialog. The dialog marks the entry at getValue(), and OK goes through
 * ActionDialogClickListener with this view.
 */
package se.elvivel.android.ui.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import se.elvivel.android.R;
import se.elvivel.android.ui.appsettings.ActionDialogClickListener;

/**
 * A preference row whose value is the position of one of its entries. A tap opens a single-choice
 * dialog; OK stores the checked position and reports a change to onValueChangeListener.
 */
public class PreferenceDialogChoice extends PreferenceView<Integer> {

    public OnValueChange<Integer> onValueChangeListener;
    /**
     * Empty by default, so the dialog lists no choices until entries are set.
     */
    public CharSequence[] entries = new CharSequence[0];
    public final TextView descriptionView;
    public final ImageView iconImage;

    public PreferenceDialogChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preference_link, this);
        TextView titleView = findViewById(R.id.preference_link_title);
        // A null label shows as empty text.
        titleView.setText(label != null ? label : "");
        descriptionView = findViewById(R.id.preference_link_description);
        descriptionView.setText(description);
        iconImage = findViewById(R.id.preference_link_icon);
        // -1 is the single-choice list's "nothing checked" index, so no entry is marked until a
        // value is set.
        value = -1;
        findViewById(R.id.preference_toggle_container).setOnClickListener(v -> showDialog());
    }

    public void showDialog() {
        // The null item listener means a tap only moves the check mark. Nothing happens until OK,
        // and Cancel leaves the value as it was.
        new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setSingleChoiceItems(entries, getValue(), null)
                .setPositiveButton(R.string.ok, new ActionDialogClickListener(this, 3))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
