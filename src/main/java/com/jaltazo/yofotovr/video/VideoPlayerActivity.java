/*
 * Plays the intent's "playUrl" in a VideoView with a media controller and shows its "title" extra.
 * The completion listener is set before playback starts, so reaching the end always finishes the
 * activity.
 */
package com.jaltazo.yofotovr.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltazo.yofotovr.R;

/**
 * 播放器：播放 intent 中的 playUrl（网络地址或已下载文件的路径），显示 title，播完关闭
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// setVideoPath takes both an http URL and a file path
		videoView.setVideoPath(getIntent().getStringExtra("playUrl"));
		// Called right after the path is set: VideoView holds the start until the source is
		// prepared.
		videoView.start();
	}
}
