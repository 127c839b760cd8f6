package se.elvivel.android.ui.camera;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.otaliastudios.cameraview.controls.Mode;

/**
 * Turns touches on the capture button into a photo or a video. On press, it posts the long-press
 * runnable after the system long-press timeout. If the finger lifts before the timeout, the
 * runnable is removed and a picture is taken. If the finger lifts after recording started, the
 * recording is stopped and then previewed. If the finger is dragged off the button and lifted, or
 * the touch is cancelled, the recording mark is cleared and the recording is stopped without a
 * preview.
 */
class CaptureButtonTouchListener implements View.OnTouchListener {

    public Rect touchBounds;

    public final CameraActivity activity;
    public boolean movedOutside;

    public CaptureButtonTouchListener(final CameraActivity activity) {
        this.activity = activity;
        this.touchBounds = null;
        this.movedOutside = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getClipBounds();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The bounds are in parent coordinates, from the view's left, top, right and bottom.
            this.touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            // A long press starts video recording
            CameraPresenter presenter = this.activity.getPresenter();
            presenter.isRecording = false;
            Handler handler = presenter.handler;
            // Removing the runnable first keeps repeated presses from queuing more than one long
            // press.
            handler.removeCallbacks(presenter.longPressRunnable);
            handler.postDelayed(presenter.longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.movedOutside) {
                CameraPresenter presenter = this.activity.getPresenter();
                presenter.isRecording = false;
                presenter.setRecordingActive(false);
                presenter.handler.removeCallbacks(presenter.longPressRunnable);
                // The view goes back to picture mode.
                this.activity.cameraView.setMode(Mode.PICTURE);
            } else {
                CameraPresenter presenter = this.activity.getPresenter();
                presenter.handler.removeCallbacks(presenter.longPressRunnable);
                // isRecording is true only after LongPressRunnable ran, which means the press
                // lasted past the timeout.
                if (presenter.isRecording) {
                    presenter.setRecordingActive(false);
                } else {
                    presenter.view.takePicture();
                }
            }
            this.movedOutside = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            CameraPresenter presenter = this.activity.getPresenter();
            presenter.isRecording = false;
            presenter.setRecordingActive(false);
            presenter.handler.removeCallbacks(presenter.longPressRunnable);
            this.movedOutside = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Event coordinates are relative to the view, so the view's left and top are added to
            // compare them with the parent-based touchBounds.
            this.movedOutside = !this.touchBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY());
        }
        // Consuming every event keeps the move, up and cancel events arriving at this listener.
        return true;
    }
}
