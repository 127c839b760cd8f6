package se.elvivel.android.ui.camera;

import android.os.CountDownTimer;

/**
 * Counts down the allowed video length and stops the recording when the count reaches zero.
 */
class RecordingTimer extends CountDownTimer {

    public final CameraPresenter presenter;

    private boolean finishing;

    public RecordingTimer(CameraPresenter presenter, final long millisInFuture) {
        // Ticks every 500 ms, which sets the blink rate of the timer icon.
        super(millisInFuture, 500L);

        this.presenter = presenter;
    }

    /**
     * Stops the recording when the time runs out; setRecordingActive(false) also calls it right after cancel.
     */
    @Override
    public void onFinish() {
        // The finishing flag blocks the re-entrant call that comes from setRecordingActive(false).
        if (finishing || !presenter.isRecording) {
            return;
        }
        finishing = true;
        try {
            presenter.setRecordingActive(false);
        } finally {
            finishing = false;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        CameraPresenter presenter = this.presenter;
        CameraViewInterface view1 = presenter.view;
        boolean showBar = presenter.options.getAllowVideoRecording() && presenter.isRecording;
        String text = CameraPresenter.formatTime(millisUntilFinished);
        // Blinks in the last ten seconds. For example, 9500 ms gives 9, which is at most 10.
        boolean blink = (millisUntilFinished / 1000L <= 10L);
        view1.updateTimer(text, showBar, blink);
        // Also stops the recording if a tick reports that no time is left.
        if (millisUntilFinished <= 0L) {
            presenter.setRecordingActive(false);
        }
    }
}
