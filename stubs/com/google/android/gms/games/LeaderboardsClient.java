/*
 * Stand-in for the Google Play Games leaderboards (a games service, not rebuilt here): a submitted
 * score is only kept, nothing is sent.
 */
package com.google.android.gms.games;

import android.app.Activity;

public class LeaderboardsClient {
    private long lastScore = -1;

    public LeaderboardsClient(Activity activity) {
    }

    public void submitScore(String leaderboardId, long score) {
        this.lastScore = score;
    }
}
