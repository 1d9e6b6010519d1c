/* Stand-in for the player library's IMediaPlayer: the listener interfaces the app uses. */
package com.kokoplayer.kkp.media.player;

public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer player);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer player);
	}
}
