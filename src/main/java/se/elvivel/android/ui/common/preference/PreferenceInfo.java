/*
 * Builds a settings row from the preference_info layout: a clickable container holding a title, an
 * optional icon and a sub-label. The base constructor first reads the title, label, description
 * and tint attributes, then this constructor inflates the layout into itself, fills the title from
 * label and shows the icon only when the attrsGroup13 resource at index 0 is set. Click listeners
 * are forwarded to the container, and the sub-label is shown or hidden by its setter.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import se.elvivel.android.R;

@Deprecated()
public class PreferenceInfo extends PreferenceView<Integer>  {

    public final TextView subLabel;

    public PreferenceInfo(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preference_info, this);

        container = findViewById(R.id.preference_toggle_container);
        container.setClickable(true);

        infoLabel = this.findViewById(R.id.preference_link_title);
        infoLabel.setText(label != null ? label : "");

        subLabel = this.findViewById(R.id.preference_info_sublabel);

        ImageView iconView = findViewById(R.id.preference_link_icon);
        // Reuses the inherited attributes field for a second array; it is recycled below, so the
        // field must not be read after construction.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.attrsGroup13);
        int iconResourceId = attributes.getResourceId(0, -1);
        // -1 is the default passed above, so it means the attribute was not given and the icon is
        // removed from the layout.
        if (iconResourceId == -1) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconResourceId, null));
            setIconTint(iconView);
        }
        attributes.recycle();
    }

    public void setInfoLableText(String text){
        infoLabel.setText(text);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // container is null while the superclass constructor runs, because final fields are not
        // assigned yet. Taps the clickable container consumes would not reach this view's own
        // listener, so l goes to both.
        if (container != null) {
            container.setOnClickListener(l);
        }
    }

    public final TextView infoLabel;
    public final ViewGroup container;

    public void setSubLableText(String text) {
        // Null or empty text hides the sub-label entirely (GONE, not just blank), so it takes no
        // space.
        if (TextUtils.isEmpty(text)) {
            subLabel.setVisibility(GONE);
        } else {
            subLabel.setVisibility(VISIBLE);
            subLabel.setText(text);
        }
    }
}
