/*
 * Shows or hides the on-screen keyboard for a target field when run, so it can be posted to run
 * later. The PreferenceView supplies only the Context used to look up the InputMethodManager. The
 * target is the field to show the keyboard for, or the field whose window token is used to hide
 * it. mode picks the action.
 */
package se.elvivel.android.ui.common.preference;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SoftInputRunnable implements Runnable {

    public final PreferenceView view;
    public final View target;

    public SoftInputRunnable(PreferenceView view, EditText target, int mode) {
        this.mode = mode;
        this.view = view;
        this.target = target;
    }

    public final int mode;

    @Override
    public final void run() {
        // Only mode 0 shows the keyboard; every other value, negative ones included, hides it.
        switch (mode) {
            case 0: {
                InputMethodManager inputManager = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(target, PreferenceView.DEFAULT_FLAGS);
                break;
            }
            default: {
                InputMethodManager inputManager = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding uses the target's window token, so it acts on the keyboard for that whole
                // window, whichever view there has focus.
                inputManager.hideSoftInputFromWindow(target.getWindowToken(), PreferenceView.DEFAULT_FLAGS);
                break;
            }

        }
    }
}
