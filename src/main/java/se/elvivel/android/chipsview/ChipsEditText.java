/*
 * Lets a caller intercept the connection an input method uses to edit this field. When a wrapper
 * is set, each connection the base class creates is passed through it and the wrapper's result is
 * returned instead; otherwise the base connection is used unchanged.
 */
package se.elvivel.android.chipsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose input connection can be wrapped by an optional wrapper.
 */
public class ChipsEditText extends AppCompatEditText {

    public interface InputConnectionWrapperInterface {
        InputConnection wrap(InputConnection superInputConn);
    }

    /**
     * Null leaves connections unwrapped; it is read only when a connection is created, so a change
     * affects only later connections.
     */
    public InputConnectionWrapperInterface inputConnectionWrapper;


    public ChipsEditText(Context context, AttributeSet attributeSet) { super(context, attributeSet); }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnectionWrapperInterface inputConnectionWrapper = this.inputConnectionWrapper;
        if(inputConnectionWrapper != null) {
            InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
            return inputConnectionWrapper.wrap(inputConnection);
        }
        else {
            return super.onCreateInputConnection(outAttrs);
        }
    }
}
