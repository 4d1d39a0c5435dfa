/*
 * Stand-in for Play Games (com.google.android.gms.games), which is not served here: hands out
 * the client of the leaderboards that the stand-in service keeps.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }
}
