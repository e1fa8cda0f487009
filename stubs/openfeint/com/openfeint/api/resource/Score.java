/*
 * Stand-in for the OpenFeint game service: a score, kept under its board's ID.
 */
package com.openfeint.api.resource;

import java.util.List;

public class Score {
	private final long score;

	public Score(long score) {
		this.score = score;
	}

	/** Keeps the board's scores best first; a new high score beats every earlier one. */
	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		List<Score> scores = Leaderboard.scoresOf(leaderboard.resourceID());
		int rank = 0;
		while (rank < scores.size() && scores.get(rank).score >= score)
			rank++;
		scores.add(rank, this);
		cb.onSuccess(rank == 0);
	}

	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);
		void onFailure(String exceptionMessage);
	}
}
