/*
 * Handles clicks for two camera buttons, chosen by the action code. Code 0 flips between the front
 * and back cameras and updates the switch icon. Any other code steps the flash to its next mode.
 * With video allowed, the flash cycles OFF → TORCH → OFF. Without video, it cycles OFF → AUTO → ON
 * → OFF, and any other value goes back to OFF.
 */
package se.elvivel.android.ui.camera;

import android.view.View;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import se.elvivel.android.R;

public final class CameraButtonListener implements View.OnClickListener {

    public final int action;

    public final CameraActivity activity;

    public CameraButtonListener(CameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                CameraView cameraView = this.activity.cameraView;

                // Only BACK and FRONT are swapped, and any other facing is left as it is.
                switch (cameraView.getFacing()) {
                    case BACK:
                        cameraView.setFacing(Facing.FRONT);
                        break;
                    case FRONT:
                        cameraView.setFacing(Facing.BACK);
                        break;
                }

                // The facing is read again after the change, so the icon reflects the camera now
                // in use.
                Facing currentCameraFacing = this.activity.cameraView.getFacing();
                // Set correct camera button-state
                if (currentCameraFacing == Facing.BACK) {
                    activity.switchCameraButton.setImageResource(R.drawable.ic_camera_front);
                } else {
                    activity.switchCameraButton.setImageResource(R.drawable.ic_camera_rear);
                }
                break;
            default:
                // Chosen by the options' allowVideoRecording, not by the view's current mode, so a
                // video-enabled screen offers the torch even before recording.
                boolean isVideoModeSelected = this.activity.options.getAllowVideoRecording();
                Flash flash = this.activity.cameraView.getFlash();
                if (isVideoModeSelected) {
                    // Every value except OFF, TORCH included, turns the flash off. The
                    // video-enabled cycle therefore has two states.
                    if (flash == Flash.OFF) {
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_on);
                        activity.cameraView.setFlash(Flash.TORCH);
                    } else {
                        // always set back to off
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_off);
                        activity.cameraView.setFlash(Flash.OFF);
                    }
                } else {
                    if (flash == Flash.OFF) {
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_auto);
                        activity.cameraView.setFlash(Flash.AUTO);
                    } else if (flash == Flash.AUTO) {
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_on);
                        activity.cameraView.setFlash(Flash.ON);
                    } else if (flash == Flash.ON) {
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_off);
                        activity.cameraView.setFlash(Flash.OFF);
                    } else { // Unknown set back to OFF
                        activity.flashButton.setImageResource(R.drawable.ic_cam_flash_off);
                        activity.cameraView.setFlash(Flash.OFF);
                    }
                }
                break;
        }
    }
}
