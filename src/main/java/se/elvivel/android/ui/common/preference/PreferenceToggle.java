/*
 * Builds a settings row with a switch from the preference_toggle layout: title, description,
 * optional icon, switch and a progress bar. A tap on the container flips the switch. The switch's
 * change listener then reports the old and new value to the registered OnValueChange and stores
 * the new value through setValue. setValue in turn checks the switch, so the stored value and the
 * switch stay in step whichever one changes. setSwitchState controls whether the switch is shown
 * and whether the row reacts to taps, and setProgressVisible shows or hides the progress bar.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import se.elvivel.android.R;

@Deprecated()
public class PreferenceToggle extends PreferenceView<Boolean> {

    /**
     * Only read once, at the end of the constructor; changing it later has no effect unless
     * setSwitchState is called.
     */
    public boolean enabled = true;
    public final TextView labelView;
    public final TextView descriptionView;
    public final ImageView iconView;
    public final SwitchCompat switchView;
    public final View container;
    public final ProgressBar progressBar;
    public OnValueChange valueChangeListener;

    public PreferenceToggle(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(context, R.layout.preference_toggle, this);

        container = findViewById(R.id.preference_toggle_container);
        switchView = findViewById(R.id.preference_toggle_switch);
        iconView = findViewById(R.id.preference_link_icon);
        descriptionView = findViewById(R.id.preference_toggle_description);
        labelView = findViewById(R.id.preference_link_title);
        progressBar = findViewById(R.id.progress_bar);

        container.setClickable(true);

        // This fires for both user and programmatic changes, with the value held before as the old
        // one: setValue stores the new value first, so only a tap passes two different values. The
        // setValue(b) call that follows does not fire again, because setChecked only notifies when
        // the state actually changes.
        switchView.setOnCheckedChangeListener((compoundButton, b) -> {
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(value, b);
            }
            setValue(b);
        });

        container.setOnClickListener(v -> {
            // Flipping through setChecked runs the checked-change listener above, so a row tap
            // takes the same path as tapping the switch itself.
            switchView.setChecked(!switchView.isChecked());
        });

        labelView.setText(label != null ? label : "");
        attributes = context.obtainStyledAttributes(attrs, R.styleable.attrsGroup13);

        int iconResourceId = attributes.getResourceId(0, -1);
        // Recycled right after reading the icon id, which is all this array is needed for.
        attributes.recycle();
        descriptionView.setText(description != null ? description : "");
        if (iconResourceId == -1) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconResourceId, null));
            setIconTint(iconView);
        }
        // enabled is still true here because field initializers run before the constructor body,
        // so every toggle starts with a visible, clickable switch.
        setSwitchState(enabled);
    }

    public void setOnValueChange(OnValueChange<Boolean> listener) {
        this.valueChangeListener = listener;
    }

    @Override
    public void setValue(Boolean value) {
        // setChecked unboxes value, so a null Boolean throws here after it has already been
        // stored.
        super.setValue(value);
        if (switchView != null) {
            switchView.setChecked(value);
            // Skips the switch's thumb animation so a state set in code appears at once.
            switchView.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // This replaces the container's own flip-the-switch listener, so after this call a row tap
        // runs l instead of toggling; tapping the switch itself still toggles.
        if (container != null) {
            container.setOnClickListener(l);
        }
    }

    public void setDescriptionLabel(@StringRes int text) {
        descriptionView.setText(text);
    }

    /**
     * This returns whether the view is enabled, not the switch's checked state (that is getValue).
     */
    @Override
    public final boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * With false, the switch is hidden and stops taking input and the container no longer reacts
     * to taps, but setValue still changes the checked state. A null argument throws when unboxed.
     */
    public final void setSwitchState(Boolean shouldEnabledState) {
        if (switchView != null) {
            switchView.setVisibility(shouldEnabledState ? VISIBLE : GONE);
            switchView.setEnabled(shouldEnabledState);
            switchView.setClickable(shouldEnabledState);
            container.setClickable(shouldEnabledState);
        }
    }

    public final void setProgressVisible(Boolean shouldVisible) {
        if (progressBar != null) {
            progressBar.setVisibility(shouldVisible ? VISIBLE : GONE);
        }
    }
}
