/*
 * Base for the preference rows. Its constructor reads title, description, label and an icon tint
 * from the attrsGroup14 attributes before any subclass inflates its layout. It holds the row's
 * value as an untyped Object behind the typed getValue and setValue. Subclasses read these fields
 * in their own constructors and call setIconTint after setting an icon.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import se.elvivel.android.R;

@Deprecated()
//Base type for preference views. Instance state is not saved, so state may be lost after rotation.
public class PreferenceView<T> extends FrameLayout {

    public static final int DEFAULT_FLAGS = 0;

    public final int iconTint;
    public TypedArray attributes;
    public String title;
    public String description;
    public String label;
    public Object value;

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.attrsGroup14);

            title = attributes.getString(1);
            description = attributes.getString(0);
            label = attributes.getString(3);
            // -1 is the fallback when no tint is set. As an ARGB int it is opaque white, so a tint
            // of exactly white is treated as absent too.
            iconTint = attributes.getColor(2, -1);
        } finally {
            attributes.recycle();
        }
    }

    public T getValue() {
        // Unchecked cast: the public value field can hold any type, and a wrong one only fails
        // where the caller uses the result.
        return (T)value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setIconTint(ImageView imageView) {
        if (iconTint != -1) {
            // SRC_IN keeps the icon's shape and paints it fully in the tint colour.
            imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
    }

    public interface OnValueChange<T> {
        void onValueChanged(Object oldValue, Object newValue);
    }
}
