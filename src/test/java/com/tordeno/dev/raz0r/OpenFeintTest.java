/*
 * Checks the activity's OpenFeint bridge against a service that signs in a local player at once.
 * It covers sign-in, achievement progress, leaderboard scores and dashboard pages, seen through
 * engine log lines, Toasts and the service's own records. The engine log keeps every line within a
 * test, so reading it only runs pending UI-thread work, which is why many calls discard its
 * result. Sign-in and kept achievements are static, so progress awarded through one launched
 * activity is seen by the next within a test.
 */
package com.tordeno.dev.raz0r;

import com.openfeint.api.resource.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenFeintTest {
	private static Raz0rActivity signedIn() throws Exception {
		Raz0rActivity game = GameLauncher.launch().get();
		game.openF_initialize();
		// Runs the work that sign-in posted, so its two log lines and callbacks are done before
		// the caller goes on.
		GameLauncher.engineLog();
		return game;
	}

	/** The progress that the service keeps for an achievement, or -1 when it keeps none. */
	private static float kept(String id) {
		// Starts at -1 and is overwritten only if the service lists an achievement with exactly
		// this id, since equals makes the match case-sensitive.
		float[] progress = { -1 };
		Achievement.list(achievements -> {
			for (Object achievement : achievements)
				if (((Achievement) achievement).resourceID().equals(id))
					progress[0] = ((Achievement) achievement).percentComplete;
		});
		return progress[0];
	}

	@Test
	public void signInNeedsEveryCredentialAndSetsUpOnce() throws Exception {
		Raz0rActivity game = GameLauncher.launch().get();
		// With one credential cleared, initialize returns false, the engine hears nothing, and
		// openF_UserLoggedIn stays false.
		game.productSecret = null;
		assertFalse(game.openF_initialize());
		assertTrue(GameLauncher.engineLog().isEmpty());
		assertFalse(game.openF_UserLoggedIn());

		game = GameLauncher.launch().get();
		assertTrue(game.openF_initialize());
		// A second initialize also returns true but logs nothing more, so the engine hears the
		// player's name and id and the achievement load once.
		assertTrue(game.openF_initialize());
		assertEquals(Arrays.asList("raz0r_OpenFeint_UserLoggedIn Local Player 1", "raz0r_OpenFeint_AchievementsLoaded"), GameLauncher.engineLog());
		assertTrue(game.openF_UserLoggedIn());
	}

	@Test
	public void achievementProgressOnlyGoesForwardUntilUnlocked() throws Exception {
		Raz0rActivity early = GameLauncher.launch().get();
		// Progress awarded before sign-in is not kept by the service and reads back as 0.
		early.openF_AwardAchievement("Yacht", 50);
		GameLauncher.engineLog();
		assertEquals(-1, kept("Yacht"), 0);
		assertEquals(0, early.openF_AchievementAwarded("Yacht"), 0);

		signedIn().openF_AwardAchievement("Yacht", 50);
		Raz0rActivity game = signedIn();
		// Progress awarded through one signed-in activity is read through another. The activity's
		// lookup finds "Yacht" when asked for "yacht", unlike kept, and an unknown id reads 0.
		assertEquals(50, game.openF_AchievementAwarded("yacht"), 0);
		assertEquals(0, game.openF_AchievementAwarded("Unknown"), 0);
		// Progress only rises: 40 after 50 leaves 50 kept, while 75 replaces it.
		game.openF_AwardAchievement("Yacht", 40);
		GameLauncher.engineLog();
		assertEquals(50, kept("Yacht"), 0);
		game.openF_AwardAchievement("Yacht", 75);
		GameLauncher.engineLog();
		assertEquals(75, game.openF_AchievementAwarded("Yacht"), 0);

		// Yachty leaves notificationsEnabled false, so the unlock is shown.
		game.openF_AwardAchievement("Yacht", 100);
		GameLauncher.engineLog();
		assertEquals(100, game.openF_AchievementAwarded("Yacht"), 0);
		// Reaching 100 unlocks the achievement and shows this Toast; a later 120 is not kept, and
		// the value stays at 100.
		assertEquals("Achievement unlocked: Yacht", ShadowToast.getTextOfLatestToast());
		game.openF_AwardAchievement("Yacht", 120);
		GameLauncher.engineLog();
		assertEquals(100, kept("Yacht"), 0);

		// With notificationsEnabled true, the Sailor unlock is still kept but no second Toast
		// appears, so the count stays 1.
		game.notificationsEnabled = true;
		game.openF_AwardAchievement("Sailor", 100);
		GameLauncher.engineLog();
		assertEquals(100, kept("Sailor"), 0);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void achievementsAreListedWhenTheEngineHearsTheyLoaded() throws Exception {
		signedIn().openF_AwardAchievement("Anchor", 50);
		GameLauncher.engineLog();
		int[] listed = { -1 };
		// Swaps ShadowLog's output so that achievementList can be measured at the moment the
		// engine is told achievements loaded. The Anchor progress awarded above means the list
		// should not be empty then. listed stays -1 if the line never appears, and the old stream
		// is restored in finally so later logging still works.
		PrintStream log = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.endsWith("raz0r_OpenFeint_AchievementsLoaded"))
					listed[0] = ((List<?>) ReflectionHelpers.getStaticField(Raz0rActivity.class, "achievementList")).size();
			}
		};
		try {
			GameLauncher.launch().get().openF_initialize();
		} finally {
			ShadowLog.stream = log;
		}
		assertTrue(listed[0] > 0);
	}

	@Test
	public void scoresAreSubmittedAndBoardsListedUnderTheirGuid() throws Exception {
		// Before sign-in, as in a fresh process, the boards are not touched.
		ReflectionHelpers.setStaticField(Raz0rActivity.class, "leaderboardList", null);
		Raz0rActivity early = GameLauncher.launch().get();
		early.openF_SubmitScoreToLeaderboard("Regatta", 300, 6);
		early.openF_GetLeaderboardDetails("Regatta", 6);
		// Neither call before sign-in reaches the engine.
		assertTrue(GameLauncher.engineLog().isEmpty());

		Raz0rActivity game = signedIn();
		game.openF_SubmitScoreToLeaderboard("Regatta", 300, 7);
		game.openF_SubmitScoreToLeaderboard("regatta", 200, 8);
		game.openF_GetLeaderboardDetails("Regatta", 9);
		game.openF_GetLeaderboardDetails("Harbour", 10);
		game.openF_GetLeaderboardDetails("Harbour", 11);
		assertEquals(Arrays.asList("raz0r_OpenFeint_ScoreSubmission 7 true", "raz0r_OpenFeint_ScoreSubmission 8 true",
			"raz0r_OpenFeint_LeaderboardResult 9 3 2", "raz0r_OpenFeint_LeaderboardResult 10 3 null",
			"raz0r_OpenFeint_LeaderboardResult 11 3 null"), GameLauncher.engineLog().subList(2, 7));
		List<?> boards = ReflectionHelpers.getStaticField(Raz0rActivity.class, "leaderboardList");
		assertEquals(2, boards.size());
	}

	@Test
	public void dashboardOpensThePageOfItsIndexAfterSignIn() throws Exception {
		Raz0rActivity game = GameLauncher.launch().get();
		game.openF_OpenDashboard(0);
		GameLauncher.engineLog();
		// The dashboard opens nothing before sign-in.
		assertEquals(0, ShadowToast.shownToastCount());

		game.openF_initialize();
		String[] pages = { "OpenFeint dashboard", "OpenFeint achievements", "OpenFeint leaderboards" };
		// Indexes 0, 1 and 2 open the dashboard, achievements and leaderboards pages, shown here
		// as Toasts with those names.
		for (int index = 0; index < pages.length; index++) {
			game.openF_OpenDashboard(index);
			GameLauncher.engineLog();
			assertEquals(pages[index], ShadowToast.getTextOfLatestToast());
		}
	}
}
