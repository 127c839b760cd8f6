/*
 * Subclass of the library's CameraView with only the context-and-attributes constructor, which
 * lets a layout inflate it.
 */
package se.elvivel.android.ui.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.cameraview.CameraView;

public class CameraFrameView extends CameraView {
    public CameraFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
