/*
 * Stand-in for the OpenFeint game service: a leaderboard, whose scores are kept by its ID.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {
	private static final Map<String, List<Score>> scores = new LinkedHashMap<>();

	private final String id;
	public Score localUserScore;

	public Leaderboard(String id) {
		this.id = id;
	}

	public String resourceID() {
		return id;
	}

	/** A board's scores, best first; a board is kept from its first score on. */
	static List<Score> scoresOf(String id) {
		return scores.computeIfAbsent(id, k -> new ArrayList<>());
	}

	public void getScores(GetScoresCB cb) {
		cb.onSuccess(new ArrayList<>(scores.getOrDefault(id, new ArrayList<>())));
	}

	public static void list(ListCB cb) {
		List<Leaderboard> boards = new ArrayList<>();
		for (String id : scores.keySet())
			boards.add(new Leaderboard(id));
		cb.onSuccess(boards);
	}

	public interface GetScoresCB {
		void onSuccess(List scoreList);
		void onFailure(String exceptionMessage);
	}

	public interface GetUserScoreCB {
		void onSuccess(Score score);
	}

	public interface ListCB {
		void onSuccess(List leaderboards);
	}
}
