/*
 * Plays one video at a time through a platform MediaPlayer drawn on a SurfaceView child, and
 * exposes it as an IMediaPlayer. setVideoPath drops any old player and prepares a new one
 * asynchronously. Until onPrepared sets prepared, start only records the wish to play, and the
 * playback queries return 0 or false. The prepared and completion listeners are stored beforehand
 * and are called with this view.
 */
package com.galravio.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件，通过Android的MediaPlayer播放
 */
public class IjkVideoView extends FrameLayout implements IMediaPlayer {
	private final RenderView renderView;
	private MediaPlayer player;
	private IMediaPlayer.OnPreparedListener preparedListener;
	private IMediaPlayer.OnCompletionListener completionListener;
	private boolean prepared;
	/**
	 * Set by start and cleared by pause, stopPlayback and a full release; it lets a start made
	 * before preparation take effect in onPrepared.
	 */
	private boolean startWhenPrepared;

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		renderView = new RenderView(context);
		addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 画面 */
	public static class RenderView extends SurfaceView {
		public RenderView(Context context) {
			super(context);
		}

		public void setBackgroundWithBlack() {
			setBackgroundColor(Color.BLACK);
		}
	}

	public RenderView getRenderView() {
		return renderView;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setVideoPath(String path) {
		release(true);
		prepared = false;
		player = new MediaPlayer();
		try {
			// If the source cannot be set, the player is released and left null, so later calls do
			// nothing and no listener fires.
			player.setDataSource(path);
		} catch (Exception e) {
			player.release();
			player = null;
			return;
		}
		SurfaceHolder holder = renderView.getHolder();
		// The display is attached only if the surface already exists and is valid at this point.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			player.setDisplay(holder);
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// Clearing the background, which setBackgroundWithBlack may have painted black,
				// lets the video frames show through.
				renderView.setBackgroundColor(Color.TRANSPARENT);
				if (preparedListener != null) {
					preparedListener.onPrepared(IjkVideoView.this);
				}
				if (startWhenPrepared) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion(IjkVideoView.this);
				}
			}
		});
		player.prepareAsync();
	}

	public void start() {
		startWhenPrepared = true;
		if (player != null && prepared) {
			player.start();
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (player != null && prepared) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	public long getCurrentPosition() {
		return player != null && prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return player != null && prepared ? player.getDuration() : 0;
	}

	public void stopPlayback() {
		if (player != null && prepared) {
			player.stop();
		}
		startWhenPrepared = false;
	}

	public void release(boolean clearTargetState) {
		if (player != null) {
			player.release();
			player = null;
		}
		// prepared is reset even when there was no player, so every gated call returns its idle
		// value afterwards.
		prepared = false;
		if (clearTargetState) {
			startWhenPrepared = false;
		}
	}
}
