/*
 * Stand-in for Google Play Games (not served by the package registries): it keeps the
 * achievements unlocked and the best leaderboard scores submitted on this device, and gives the
 * intent of the leaderboard screen. There is no Play Games app here to show that screen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PlayGames {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final Set<String> UNLOCKED = new LinkedHashSet<>();
    public static final Map<String, Long> SCORES = new LinkedHashMap<>();

    public static synchronized void unlock(String achievementId) {
        UNLOCKED.add(achievementId);
    }

    public static synchronized void submitScore(String leaderboardId, long score) {
        Long best = SCORES.get(leaderboardId);
        if (best == null || score > best) {
            SCORES.put(leaderboardId, score);
        }
    }

    public static Intent getAllLeaderboardsIntent() {
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }
}
