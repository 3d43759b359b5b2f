/*
 * Plays the video whose URL arrives in the "path" extra, using Vitamio's VideoView with a media
 * controller. A progress bar shows until the player is prepared. The bar is then hidden and the
 * controller's file name is set from the "title" extra. The title-bar back button finishes the
 * activity.
 */
package cn.dorridex.zhuanfa;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewDemo extends BaseActivity {

    private MediaController mediaController;

    @Override
    protected void initView() {
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.videoview);
        findViewById(R.id.bt_title_left).setOnClickListener(this);
        playfunction();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
        }
    }

    /**
     * Runs from initView right after setContentView, because it looks up surface_view.
     */
    void playfunction() {
        String path = getIntent().getStringExtra("path");
        VideoView mVideoView = (VideoView) findViewById(R.id.surface_view);
        // A missing or empty path shows a toast and returns before any progress bar is shown, so
        // nothing is left spinning.
        if (TextUtils.isEmpty(path)) {
            // Tell the user to provide a media file URL.
            Toast.makeText(VideoViewDemo.this, "Please edit VideoViewDemo Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
            return;
        } else {
            showProgressBar(null);
            // Set the media controller buttons
            mVideoView.setVideoPath(path);
            mediaController = new MediaController(this);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The view updates are posted with runOnUiThread, so they run on the UI thread
                    // whichever thread delivers onPrepared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar(null);
                            mediaController.setFileName(getIntentExtra("title"));
                        }
                    });
                    // Sets playback to normal speed, a factor of 1.0.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
        }
    }
}
