/*
 * Builds a link row from the preference_sub_link layout, with title, description and optional icon
 * filled from the base class's attributes. It forwards no click listener to an inner container.
 * Its setters let callers swap the description, the icon image and the title colour after
 * construction.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import se.elvivel.android.R;

@Deprecated()
public class PreferenceSubLink extends PreferenceView<Void> {

    public final TextView descriptionView;
    public final ImageView iconView;
    public final TextView titleView;

    public PreferenceSubLink(Context context, AttributeSet attrs){
        super(context, attrs);
        // View.inflate with this as root attaches the layout's views to this FrameLayout, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.preference_sub_link, this);

        descriptionView = findViewById(R.id.preference_link_description);
        titleView = findViewById(R.id.preference_link_title);
        iconView = findViewById(R.id.preference_link_icon);

        titleView.setText(label != null ? label : "");

        attributes = context.obtainStyledAttributes(attrs, R.styleable.attrsGroup13);
        int iconResourceId = attributes.getResourceId(0, -1);
        descriptionView.setText(description);

        // -1 means no icon attribute was given, and the icon is then GONE.
        if (iconResourceId == -1) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconResourceId, null));
            setIconTint(iconView);
        }
        attributes.recycle();
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    public void setImage(@DrawableRes int imageId) {
        // The icon keeps its visibility: if the constructor hid it for lack of an icon attribute,
        // an image set here stays hidden. Any tint set in the constructor also stays on.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageId, null);
        iconView.setImageDrawable(drawable);
    }

    public void setColorTitle(@ColorRes int color) {
        // The resource id is turned into an ARGB value here, because setTextColor takes a colour,
        // not an id.
        int textColor = getResources().getColor(color);
        titleView.setTextColor(textColor);
    }
}
