/*
 * Stand-in for Play Games (com.google.android.gms.games), which is not served here. The
 * leaderboard service is kept in this process: each leaderboard holds the best score submitted
 * by each player, and the leaderboard screen is an Intent that names the leaderboard and carries
 * the signed-in player's score on it.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_PLAYER_SCORE = "player_score";

    /** Best score by leaderboard id, then by player. */
    private static final Map<String, Map<String, Long>> LEADERBOARDS = new HashMap<>();

    private final String player;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.player = account.getId() != null ? account.getId() : account.getEmail();
    }

    public void submitScore(String leaderboardId, long score) {
        // Always keeps the highest score; Play Games keeps the lowest on smaller-is-better
        // leaderboards.
        LEADERBOARDS.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(player, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Map<String, Long> board = LEADERBOARDS.get(leaderboardId);
        if (board != null && board.containsKey(player)) {
            intent.putExtra(EXTRA_PLAYER_SCORE, board.get(player));
        }
        return Tasks.forResult(intent);
    }
}
