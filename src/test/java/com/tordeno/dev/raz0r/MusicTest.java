/*
 * Exercises the activity's SoundManager, read from its soundManager field, against Robolectric's
 * MediaPlayer shadow, where every stream lasts ten seconds and time moves only when play advances
 * the main looper. Each created player is recorded, and player() returns the newest, which shows
 * when the manager replaces one player with another. The tests cover volume, pause and resume,
 * replaying or switching streams, errors, focus changes and destruction.
 */
package com.tordeno.dev.raz0r;

import android.media.MediaPlayer;
import android.os.Looper;

import com.tordeno.dev.yachtydeluxe.YachtyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<YachtyActivity> controller;
	private SoundManager music;

	@Before
	public void startWithTenSecondStreams() throws Exception {
		// Every source reports a 10000 ms duration with no preparation delay, so no stream ends
		// during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// A device fails on calls that a player's state does not allow, isPlaying in its error state among them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		controller = GameLauncher.launch();
		music = ReflectionHelpers.getField(controller.get(), "soundManager");
	}

	private static void play(long millis) {
		// Advances the main looper's clock by the given time and runs what falls due, so playback
		// position moves by that much; 0 only runs pending work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	@Test
	public void streamsPlayPauseResumeChangeVolumeAndStop() {
		music.setStreamVolume(0.5f);
		music.playStream("music.ogg", true);
		play(1000);
		assertTrue(music.isStreamPlaying());
		assertTrue(player().isLooping());
		// The volume set before playStream carries over to the new player.
		assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0);
		music.setStreamVolume(0.25f);
		music.pauseStream();
		play(0);
		// A volume set before pausing still reaches the player, and one set while paused, 0.75,
		// applies on resume.
		assertEquals(0.25f, shadowOf(player()).getLeftVolume(), 0);
		assertFalse(music.isStreamPlaying());
		music.setStreamVolume(0.75f);
		music.resumeStream();
		play(500);
		assertTrue(music.isStreamPlaying());
		assertEquals(0.75f, shadowOf(player()).getLeftVolume(), 0);
		// 1000 ms before the pause plus 500 after the resume gives 1500, so no time counted while
		// paused.
		assertEquals(1500, player().getCurrentPosition());

		music.pauseStream();
		// Replaying the same asset keeps the place at 1500 but takes the new looping flag, while a
		// different asset starts from 0 and plays.
		music.playStream("music.ogg", false);
		play(0);
		assertEquals(1500, player().getCurrentPosition());
		assertFalse(player().isLooping());
		music.playStream("click.ogg", false);
		play(0);
		assertEquals(0, player().getCurrentPosition());
		assertTrue(music.isStreamPlaying());

		music.stopStream();
		play(0);
		assertFalse(music.isStreamPlaying());
		// Stopping releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
	}

	@Test
	public void missingAssetsAndPlayerErrorsGiveTheErrorState() {
		music.playStream("missing.ogg", false);
		play(0);
		// An asset that cannot be opened leaves the private state at MPS_ERROR, and
		// isStreamPlaying answers false.
		assertEquals(SoundManager.PlaybackState.MPS_ERROR, ReflectionHelpers.getField(music, "state"));
		assertFalse(music.isStreamPlaying());

		music.playStream("music.ogg", false);
		play(100);
		assertTrue(music.isStreamPlaying());
		// An error reported through the player's listener also makes the stream count as not
		// playing.
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(music.isStreamPlaying());
	}

	@Test
	public void losingFocusSavesThePlaceAndRegainingItPlaysOn() {
		music.playStream("music.ogg", false);
		play(1500);
		MediaPlayer first = player();
		// Losing focus releases the current player and pauses the engine. Regaining focus builds a
		// new player that resumes at the saved 1500 ms.
		controller.get().onWindowFocusChanged(false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(GameLauncher.engineLog().contains("gamePaused"));

		controller.get().onWindowFocusChanged(true);
		play(0);
		assertTrue(player() != first);
		assertTrue(music.isStreamPlaying());
		assertEquals(1500, player().getCurrentPosition());

		// A stream paused and then stopped stays stopped when focus comes back.
		music.pauseStream();
		music.stopStream();
		controller.get().onWindowFocusChanged(false);
		controller.get().onWindowFocusChanged(true);
		play(0);
		assertFalse(music.isStreamPlaying());
	}

	@Test
	public void destroyingReleasesTheMusicThenEndsTheEngine() {
		music.playStream("music.ogg", false);
		play(0);
		// After destroy, the player has been released and gameDestroy is the last engine call
		// logged.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
		List<String> log = GameLauncher.engineLog();
		assertEquals("gameDestroy", log.get(log.size() - 1));
	}
}
