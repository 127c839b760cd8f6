package se.elvivel.android.ui.camera.videopreview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import listeners.OnPreparedShowListener;
import listeners.VideoPreviewClickListener;
import se.elvivel.android.databinding.ActivityVideoPreviewBinding;

/**
 * Plays the video named by the "file_to_open" extra and returns the user's choice under "result".
 */
public class VideoPreviewActivity extends AppCompatActivity implements VideoPreview.View {

    public MediaController mediaController;
    public VideoPreviewPresenter presenter;

    public final VideoPreviewPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityVideoPreviewBinding binding = ActivityVideoPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        File file = (File) getIntent().getSerializableExtra("file_to_open");
        if (file == null) {
            finish();
            return;
        }
        presenter = new VideoPreviewPresenter(this, file);

        // Set before the video is prepared, as OnPreparedShowListener shows it.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(binding.videoPreviewVideo);
        binding.videoPreviewVideo.setMediaController(mediaController);
        binding.videoPreviewVideo.setOnPreparedListener(new OnPreparedShowListener(this));
        binding.videoPreviewVideo.setVideoURI(Uri.fromFile(file));
        binding.videoPreviewVideo.start();

        binding.videoPreviewRetakeButton.setOnClickListener(new VideoPreviewClickListener(this, 0));
        binding.videoPreviewAcceptButton.setOnClickListener(new VideoPreviewClickListener(this, 1));
    }

    @Override
    public void finishWithResult(VideoPreview.VideoPreviewResult result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
