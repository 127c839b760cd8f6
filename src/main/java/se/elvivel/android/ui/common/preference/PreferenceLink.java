/*
 * Builds a clickable link row from the preference_link layout with a title, a description and an
 * optional icon. The title comes from the inherited label and the description from the inherited
 * description attribute, both read by the base constructor before this one inflates its layout.
 * Click listeners set on the view are also put on the inner container, and setDescription replaces
 * the text later.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import se.elvivel.android.R;

@Deprecated()
public class PreferenceLink extends PreferenceView<Void> {

    public final TextView descriptionView;
    public final ViewGroup container;

    public PreferenceLink(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preference_link, this);


        container = findViewById(R.id.preference_toggle_container);
        container.setClickable(true);

        TextView textView = findViewById(R.id.preference_link_title);
        // A missing label becomes empty text instead of null.
        textView.setText(label != null ? label : "");

        descriptionView = findViewById(R.id.preference_link_description);

        ImageView iconView = findViewById(R.id.preference_link_icon);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.attrsGroup13);
        int iconResourceId = attributes.getResourceId(0, -1);
        // description is null when the attribute is absent, and TextView shows null as empty text.
        descriptionView.setText(description);
        // The -1 default means no icon attribute was given, so the icon is removed rather than
        // left as an empty slot.
        if (iconResourceId == -1) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconResourceId, null));
            setIconTint(iconView);
        }
        attributes.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Guards calls made while the superclass constructor runs, before container is assigned;
        // the listener must reach the container because it takes the taps.
        if (container != null) {
            container.setOnClickListener(l);
        }
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }
}
