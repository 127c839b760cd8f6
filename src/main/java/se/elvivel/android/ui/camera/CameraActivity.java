/*
 * Runs the camera screen: it reads the "options" extra, sets up the frame view and its buttons,
 * and returns a capture to the caller through a "capture_result" extra. CameraButtonListener
 * handles the switch and flash buttons, and CaptureButtonTouchListener tells a tap from a long
 * press on the capture button. CameraCaptureListener receives the finished pictures and videos. A
 * lazily built CameraPresenter holds the recording state, which is shared by these classes and by
 * the RecordingTimer created at the end of onCreate. A finished video first opens
 * VideoPreviewActivity under request code 502, and onActivityResult then keeps the file or deletes
 * it.
 */
package se.elvivel.android.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;

import se.elvivel.android.R;
import se.elvivel.android.ui.camera.videopreview.VideoPreview;
import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity;
import se.elvivel.android.ui.common.BaseActivity;

public class CameraActivity extends BaseActivity implements CameraViewInterface {

    public CameraFrameView cameraView;
    public CameraPresenter presenter;
    public SupertextCamera.CameraOptions options;
    public boolean takingPicture = false;
    public LinearLayout bottomBar;
    public ImageView captureButton;
    public ImageView switchCameraButton;
    public ImageView flashButton;
    public ImageView timerIcon;
    public TextView timerText;
    public TextView videoModeLabel;

    public CameraActivity() {
        super(R.layout.activity_camera);
    }

    /**
     * Builds the presenter on first use from options, so it must not be called before onCreate
     * assigns options, because the CameraPresenter constructor throws when options is null.
     */
    public final CameraPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CameraPresenter(this, options);
        }
        return presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraPresenter presenter = getPresenter();
        VideoPreview.VideoPreviewResult result = null;
        // 502 is the request code used by openVideoPreview, so only the preview screen's answer is
        // handled here. Other results go to the superclass.
        if (requestCode == 502 && resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
            result = (VideoPreview.VideoPreviewResult) data.getSerializableExtra("result");
        }
        if (result != null) {
            // A discarded video is deleted and the activity stays open, so the user can capture
            // again.
            if (result.discarded) {
                File file = result.file;
                if (file != null && file.exists()) {
                    result.file.delete();
                }
            } else {
                // The second argument is true for a video kept from the preview, while
                // CameraCaptureListener passes false for pictures.
                presenter.view.finishWithResult(new SupertextCamera.CameraCaptureResult(result.file, true));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Without extras there are no options, so the activity closes at once and the return keeps
        // the rest of setup from reading a null bundle.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        cameraView = findViewById(R.id.camera_frame_view);
        cameraView.setLifecycleOwner(this);
        captureButton = findViewById(R.id.camera_shoot_button);
        switchCameraButton = findViewById(R.id.camera_switch_camera_button);
        flashButton = findViewById(R.id.camera_flash_button);
        timerIcon = findViewById(R.id.camera_timer_icon);
        timerText = findViewById(R.id.camera_timer_text);
        videoModeLabel = findViewById(R.id.camera_video_mode_label);
        bottomBar = findViewById(R.id.camera_bottom_bar);

        options = (SupertextCamera.CameraOptions) getIntent().getExtras().getSerializable("options");

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark, getTheme()));

        // Set correct initial camera button-state
        Facing currentCameraFacing = cameraView.getFacing();
        // The icon shows the camera that a tap would switch to, so the back camera shows the front
        // icon.
        if (currentCameraFacing == Facing.BACK) {
            switchCameraButton.setImageResource(R.drawable.ic_camera_front);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_camera_rear);
        }

        // Action 0 flips the facing, and any other value, here 1, cycles the flash.
        switchCameraButton.setOnClickListener(new CameraButtonListener(this, 0));
        flashButton.setImageResource(R.drawable.ic_cam_flash_off);
        flashButton.setOnClickListener(new CameraButtonListener(this, 1));

        cameraView.setMode(Mode.PICTURE);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.setFlash(Flash.OFF);

        if (options.getAllowVideoRecording()) {
            if (videoModeLabel != null) videoModeLabel.setVisibility(View.VISIBLE);
            // The library takes the limit in milliseconds, so a 30-second limit becomes 30000.
            cameraView.setVideoMaxDuration(options.getVideoMaxLengthSeconds() * 1000);
        } else {
            if (videoModeLabel != null) videoModeLabel.setVisibility(View.GONE);
        }

        cameraView.addCameraListener(new CameraCaptureListener(this));

        captureButton.setOnTouchListener(new CaptureButtonTouchListener(this));

        // Show the initial timer text and prepare the recording countdown
        CameraPresenter presenter = getPresenter();
        // For example, 30 seconds gives formatTime(30000), which is "- 00:30", shown with the bar
        // hidden and no blink.
        String text = CameraPresenter.formatTime(presenter.options.getVideoMaxLengthSeconds() * 1000);
        presenter.view.updateTimer(text, false, false);
        // The timer has to exist before any recording, because setRecordingActive starts and
        // cancels it without a null check.
        presenter.timer = new RecordingTimer(presenter, presenter.options.getVideoMaxLengthSeconds() * 1000);
    }

    @Override
    public void finishWithResult(final SupertextCamera.CameraCaptureResult result) {
        final Intent returnIntent = new Intent();
        returnIntent.putExtra("capture_result", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void resetCaptureUi() {
        switchCameraButton.setEnabled(true);
        switchCameraButton.setVisibility(View.VISIBLE);
        captureButton.setImageResource(R.drawable.ic_shoot_button);
        // Called from setRecordingActive(false), which stops any running video and returns the
        // view to picture mode.
        cameraView.stopVideo();
        cameraView.setMode(Mode.PICTURE);
    }

    @Override
    public void openVideoPreview(final File videoFile) {
        Intent intent = new Intent(CameraActivity.this, VideoPreviewActivity.class);
        intent.putExtra("file_to_open", videoFile);
        startActivityForResult(intent, 502);
    }

    @Override
    public void startVideoRecording(final File outFile) {
        // The view is switched to video mode before takeVideo. The switch button is disabled and
        // hidden so the camera cannot change during a recording.
        cameraView.setMode(Mode.VIDEO);
        switchCameraButton.setEnabled(false);
        switchCameraButton.setVisibility(View.GONE);
        captureButton.setImageResource(R.drawable.ic_stop_capture_button);
        cameraView.takeVideo(
                outFile
        );
    }

    @Override
    public void takePicture() {
        // Stops a second picture from being requested while one is pending.
        // CameraCaptureListener.onPictureTaken clears the flag.
        if (takingPicture) {
            return;
        }
        takingPicture = true;
        cameraView.takePicture();
    }

    @Override
    public void updateTimer(final String text, final boolean showBar, final boolean blink) {
        bottomBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
        timerText.setText(text);
        if (blink) {
            // Each call during a blink flips the icon's visibility. With the timer's 500 ms ticks,
            // the icon flashes every half second.
            timerIcon.setVisibility(timerIcon.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        } else {
            timerIcon.setVisibility(View.VISIBLE);
        }
    }
}
