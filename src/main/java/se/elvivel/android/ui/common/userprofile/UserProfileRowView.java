/*
 * Builds a profile row from the user_profile_label_view layout: an optional tinted vector icon, a
 * coloured label and an optional description inside a clickable container. The constructor reads
 * every setting from attrsGroup26 in one pass and recycles the array in finally, so the array is
 * released even if a step in between throws. After that, setLabelText and setLabelDescription
 * change the texts, and click listeners are placed on both this view and the container.
 */
package se.elvivel.android.ui.common.userprofile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import se.elvivel.android.R;

public class UserProfileRowView extends RelativeLayout {

    public final ConstraintLayout container;
    public final TextView labelView;
    public final ImageView iconView;
    public final TextView descriptionView;

    public UserProfileRowView(final Context context, AttributeSet rawAttrs) {
        super(context, rawAttrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_profile_label_view, this);

        container = findViewById(R.id.user_profile_row_container);
        iconView = findViewById(R.id.icon);
        labelView = findViewById(R.id.user_profile_row_label);
        descriptionView = findViewById(R.id.user_profile_row_description);

        // Defaults for absent attributes: a black label, no icon (0, which getResourceId returns
        // when nothing is set), and white as the marker for no tint.
        int defaultColor = Color.BLACK;
        int defaultIcon = 0;
        int defaultIconColor = Color.WHITE;

        TypedArray attributes = null;
        try {
            attributes = context.obtainStyledAttributes(rawAttrs, R.styleable.attrsGroup26);
            String labelText = attributes.getString(4);
            String descriptionText = attributes.getString(1);
            int labelColor = attributes.getColor(0, defaultColor);
            int iconColor = attributes.getColor(3, defaultIconColor);

            container.setClickable(true);

            int iconResId = attributes.getResourceId(2, defaultIcon);
            // White counts as no tint, so an icon colour of exactly white leaves the icon
            // untinted. The filter is set on the ImageView rather than on a drawable, so it
            // applies to whatever image is shown.
            if (iconColor != Color.WHITE) {
                iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }

            VectorDrawableCompat drawable = null;
            // Only a non-zero id is loaded. VectorDrawableCompat.create can also return null, and
            // both cases reach the GONE branch below.
            if (defaultIcon != iconResId) {
                drawable = VectorDrawableCompat.create(context.getResources(), iconResId, null);
            }

            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setVisibility(GONE);
            }

            labelView.setText(labelText);
            labelView.setTextColor(labelColor);

            // A null or empty description hides the view so it takes no space; setLabelDescription
            // applies the same rule later.
            if (TextUtils.isEmpty(descriptionText)) {
                descriptionView.setVisibility(GONE);
            } else {
                descriptionView.setVisibility(VISIBLE);
                descriptionView.setText(descriptionText);
            }
        } finally {
            if (attributes != null) {
                attributes.recycle();
            }
        }
    }


    public void setLabelDescription(String description) {
        // Null or empty collapses the description; any other text shows it again, even after an
        // earlier hide.
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The clickable container consumes taps inside it, so l is set on it as well as on this
        // view so that those taps call l.
        container.setOnClickListener(l);
    }
}
