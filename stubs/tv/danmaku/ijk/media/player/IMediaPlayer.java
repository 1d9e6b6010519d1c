/* Stand-in for ijkplayer's IMediaPlayer (ijkplayer is not served here): the listener interfaces the app uses. */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer player);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer player);
	}
}
