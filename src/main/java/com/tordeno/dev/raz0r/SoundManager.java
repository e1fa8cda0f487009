/*
 * Plays one streamed music asset at a time through a single MediaPlayer and keeps enough state to
 * resume it. playStream opens the asset and prepares it asynchronously, and onPrepared then seeks
 * to playPosition, applies the volume and starts; the PlaybackState field tracks where the player
 * is. release and releaseStream save the position and mark the stream paused when it was playing,
 * so replayIfPaused can rebuild the player and continue from there. The pause, play, resume,
 * volume and stop requests are posted to the activity's UI thread, while release, releaseStream
 * and isStreamPlaying act directly on the calling thread.
 */
package com.tordeno.dev.raz0r;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundManager implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	private Raz0rActivity	activity;
	/**
	 * playPosition is the millisecond offset that onPrepared seeks to; it is reset to 0 only when
	 * a different file is played or a release finds the stream neither playing nor paused.
	 */
	private int 			playPosition;
	private boolean 		looping = false;
	private String 			currentStream;
	private float 			volume;
	
	private MediaPlayer player;
	private PlaybackState	state;
	
	public SoundManager(Raz0rActivity parentActivity) {
		activity = parentActivity;
		playPosition = 0;
		volume = 1.0f;
		player = null;
		state = PlaybackState.MPS_STOPPED; // Assume stopped for safety (gets corrected in playStream method)
		currentStream = "";
	}

	public final void release() {
		if (player != null) {
			// A playing stream is marked paused with its position saved, and a paused one keeps
			// its saved position; anything else ends at position 0, so replayIfPaused resumes only
			// the first two cases.
			if (isStreamPlaying()) {
				playPosition = player.getCurrentPosition();
				state = PlaybackState.MPS_PAUSED;
			}
			else if (state != PlaybackState.MPS_PAUSED) {
				playPosition = 0;
				state = PlaybackState.MPS_ENDED;
			}			
			player.reset();
			player.release();	
			player = null;
		}
	}
		
	/**
	 * Same steps as release; Raz0rActivity calls this on focus loss and calls release on destroy.
	 */
	public final void releaseStream() {
		if (player != null) {
			if (isStreamPlaying()) {
				playPosition = player.getCurrentPosition();
				state = PlaybackState.MPS_PAUSED;
			}
			else if (state != PlaybackState.MPS_PAUSED) {
				playPosition = 0;
				state = PlaybackState.MPS_ENDED;
			}			
			player.reset();
			player.release();	
			player = null;
		}
	}
	
	public final void replayIfPaused() {
		if (state == PlaybackState.MPS_PAUSED) {
			playStream(currentStream, looping);
		}
	}
	
	public boolean isStreamPlaying() {
		boolean playing = false;
		// In the error state the player is not queried, and false is returned.
		if (player != null && state != PlaybackState.MPS_ERROR) {
			playing = player.isPlaying();
		}
		return playing;
	}

    /**
     * Implementation of the MediaPlayer.OnErrorListener.
     */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		state = PlaybackState.MPS_ERROR;
		// state stays MPS_ERROR until the next playStream sets a new state.
		return false;		
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(playPosition);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.start();
		state = PlaybackState.MPS_STARTED;	
	}
	
	public void pauseStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (player != null && player.isPlaying()) {
					player.pause();
					playPosition = player.getCurrentPosition();
					state = PlaybackState.MPS_PAUSED;
				}
			}
		});
	}
	
	public void playStream(String mediaFile, boolean loop) {
		final String fMediaFile = mediaFile;
		final boolean fLoop = loop;
		
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (player == null) {
					player = new MediaPlayer();
					player.setOnPreparedListener(SoundManager.this);
					player.setOnErrorListener(SoundManager.this);
					state = PlaybackState.MPS_IDLE;
				}
				// A reused player is reset before a new data source is set, since MediaPlayer
				// accepts setDataSource only from its idle state.
				if (state != PlaybackState.MPS_IDLE)
					player.reset();

				try {
					AssetFileDescriptor assetFD = activity.getAssets().openFd(fMediaFile);
					// Replaying the same file name, compared ignoring case, keeps playPosition and
					// the earlier looping flag, which is how replayIfPaused continues mid-track; a
					// new name starts at 0.
					if (!currentStream.equalsIgnoreCase(fMediaFile)) {
						currentStream 	= fMediaFile;
						looping = fLoop;
						playPosition = 0;
					}
					player.setDataSource(assetFD.getFileDescriptor(),assetFD.getStartOffset(), assetFD.getLength());
					assetFD.close();
					player.setLooping(fLoop);
					player.setVolume(volume, volume);
					player.prepareAsync();
					// MPS_PREPARED is set as soon as preparation is requested; MPS_STARTED follows
					// in onPrepared.
					state = PlaybackState.MPS_PREPARED;
				}
				catch (Exception e) {
					state = PlaybackState.MPS_ERROR;
				}				
			}
		});			
	}

	public void resumeStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (player != null && state == PlaybackState.MPS_PAUSED) {
					state = PlaybackState.MPS_STARTED;
					player.start();
				}
			}
		});
	}

	public void setStreamVolume(float volume) {
		final float fVol = volume;
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				SoundManager.this.volume = fVol;
				// The new volume is stored even when there is no player, so the next onPrepared
				// applies it.
				if (player != null && (player.isPlaying() || state == PlaybackState.MPS_PAUSED))
					player.setVolume(SoundManager.this.volume, SoundManager.this.volume);
			}
		});
	}

	public void stopStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (player != null) {
					if (player.isPlaying()) {	
						player.stop();
					}
					player.reset();
					player.release();
					player = null;
					state = PlaybackState.MPS_STOPPED;
				}
			}
		});
	}	

	enum PlaybackState {
		MPS_IDLE, 
		MPS_PREPARED, 
		MPS_STARTED, 
		MPS_PAUSED, 
		MPS_STOPPED, 
		MPS_ENDED,
		MPS_ERROR
	};
}
