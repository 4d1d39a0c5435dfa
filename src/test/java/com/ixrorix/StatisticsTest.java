/*
 * Checks the statistics screen and the screens around it: openWithRounds writes ResultsDbModel
 * rows straight into the local Realm, restarts the activity and opens statistics from a dialog,
 * after which tests read the round count, gauge arrow, chart, newest-first grid and one round's
 * answers. Other tests cover navigation back to the game, the VIP entry online and offline, and
 * the leaderboard, which asks for Google sign-in first and, once signed in, carries the score
 * earned by played rounds.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.LeaderboardsClient;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.fragment.ResultsAnswersFragment;
import com.ixrorix.fragment.ResultsMainFragment;
import com.ixrorix.globals.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Left unstarted so openWithRounds can start it as a returning player on first use and only
     * restart it afterwards.
     */
    private final App app = new App();

    /** Stores rounds up to the given count, named "day N" oldest first, and opens statistics. */
    private void openWithRounds(int count) {
        // A test that already started the app keeps its activity and database; this helper then
        // only restarts it.
        if (app.activity == null) {
            app.startReturning();
        }
        LocalDb.realm.beginTransaction();
        // Numbering continues after the rows already stored, so calls only top up:
        // openWithRounds(20) then openWithRounds(40) adds days 21 to 40, and a smaller count adds
        // nothing.
        for (int i = LocalDb.realm.where(ResultsDbModel.class).findAll().size() + 1; i <= count; i++) {
            ResultsDbModel round = new ResultsDbModel();
            round.setDate("day " + i);
            // Gives a two-digit seconds part from 10 to 59: day 3 gets "00:13", day 101 gets
            // "00:11".
            round.setTime("00:" + (10 + i % 50));
            // Right answers run 0 to 30, so up to day 30 the count equals the day number.
            round.setCountRight(i % 31);
            LocalDb.realm.insertOrUpdate(round);
        }
        LocalDb.realm.commitTransaction();
        // Closes dialogs left by earlier steps so they don't stay open across the restart.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Restarting makes the activity read the rows just committed.
        app.start();
        App.click(App.dialog(), R.id.results_button);
        assertTrue(app.fragment() instanceof ResultsMainFragment);
    }

    private View view(int id) {
        return app.fragment().getView().findViewById(id);
    }

    @Test
    public void countAndGaugeFollowTheRounds() {
        // Pairs of stored-round count and expected arrow rotation in degrees, in rising order so
        // each call tops up the same database.
        int[][] angles = {{20, 36}, {40, -18}, {60, 18}, {101, 180}};
        for (int[] countAndAngle : angles) {
            openWithRounds(countAndAngle[0]);
            assertEquals("" + countAndAngle[0], app.text(R.id.textView3));
            assertEquals(countAndAngle[1], view(R.id.arrow_image_view).getRotation(), 0.01f);
        }
    }

    @Test
    public void chartShowsTheLastFiveRoundsWithTheirDates() {
        openWithRounds(8);
        LineChart chart = (LineChart) view(R.id.line_chart);
        LineDataSet line = chart.getData().getDataSetByIndex(0);
        // With 8 rounds the line holds 6 points: a zero point at x 0 with an empty label, then
        // days 4 to 8 at x 1 to 5 with y equal to their right count, so x 1 is day 4 with y 4.
        assertEquals(6, line.getEntryCount());
        assertEquals(0, line.getEntryForIndex(0).getY(), 0);
        assertEquals("", chart.getXAxis().getValueFormatter().getFormattedValue(0));
        for (int x = 1; x <= 5; x++) {
            assertEquals(x, line.getEntryForIndex(x).getX(), 0);
            assertEquals(x + 3, line.getEntryForIndex(x).getY(), 0);
            assertEquals("day " + (x + 3), chart.getXAxis().getValueFormatter().getFormattedValue(x));
        }
    }

    @Test
    public void gridListsNewestFirstAndATapOpensThatRound() {
        openWithRounds(3);
        GridView grid = (GridView) view(R.id.results_grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 0 holds the newest round, day 3, shown as date, time and right answers out of
        // 30.
        View newest = grid.getAdapter().getView(0, null, grid);
        assertEquals("day 3\n00:13\n3/30", ((TextView) newest).getText().toString());
        grid.performItemClick(newest, 0, 0);
        App.idle();
        assertTrue(app.fragment() instanceof ResultsAnswersFragment);
        assertEquals("00:13", app.text(R.id.time_text_view));
        // Opened from the grid, the answers screen offers a way back to results.
        assertEquals(app.activity.getString(R.string.back_to_results), app.text(R.id.back_button));

        // Rebuilt by the system (a rotation), it shows the same round in the same mode.
        app.activity = app.controller.recreate().get();
        App.idle();
        assertEquals("00:13", app.text(R.id.time_text_view));
        assertEquals(app.activity.getString(R.string.back_to_results), app.text(R.id.back_button));
    }

    @Test
    public void continueAndBackOpenTheGame() {
        openWithRounds(1);
        App.click(app.fragment().getView(), R.id.continue_button);
        assertTrue(app.fragment() instanceof GameProcessFragment);

        // A row already exists, so this call stores nothing more and only restarts the app back at
        // statistics.
        openWithRounds(1);
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        App.idle();
        assertTrue(app.fragment() instanceof GameProcessFragment);
    }

    @Test
    public void vipOpensPaymentOnlineAndRetryOffline() {
        openWithRounds(1);
        // The VIP icon starts from the not-selected drawable.
        assertEquals(R.drawable.vip_not_selected,
                shadowOf(((ImageView) view(R.id.vip_image_view)).getDrawable()).getCreatedFromResId());
        App.click(app.fragment().getView(), R.id.layoutVip);
        assertTrue(app.payment().isVisible());

        app.payment().dismiss();
        App.idle();
        // Once the payment screen is dismissed the app goes offline, and the same tap must offer a
        // retry dialog instead.
        app.offline();
        App.click(app.fragment().getView(), R.id.layoutVip);
        assertNotNull(App.dialog().findViewById(R.id.retry_button));
    }

    @Test
    public void leaderboardAsksToSignInFirst() {
        openWithRounds(1);
        App.click(app.fragment().getView(), R.id.layoutLeaders);
        // Without sign-in the leaderboard tap starts the Google sign-in activity for a result
        // rather than the board.
        Intent signIn = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void signedInRoundAddsItsScoreToTheLeaderboardShown() {
        // Signs in before the round so its score is counted.
        App.signIn();
        app.startPlaying();
        app.playRound(29);
        // After playRound(29) the user's score is 29.
        assertEquals(29, Globals.userDb.getScore());
        // Back from the VIP dialog shows the same round's target again, without scoring it twice.
        App.click(App.dialog(), R.id.one_more_button);
        // Back reaches the dialog itself as a key press; idling lets the dialog change run.
        App.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        App.idle();
        assertNotNull(App.dialog().findViewById(R.id.one_more_button));
        assertEquals(29, Globals.userDb.getScore());

        // The played round already stored a row, so nothing is added and opening statistics leaves
        // the score unchanged.
        openWithRounds(1);
        assertEquals(29, Globals.userDb.getScore());
        App.click(app.fragment().getView(), R.id.layoutLeaders);
        App.idle();
        Intent board = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // The board intent carries the score as a long extra; -1 would mean the extra is missing.
        assertEquals(29, board.getLongExtra(LeaderboardsClient.EXTRA_PLAYER_SCORE, -1));
    }

    @Test
    public void answersShowTheTimeRightAndWrongAndLeadBackToStatistics() {
        app.startPlaying();
        for (int i = 0; i < 30; i++) {
            // Only the first answer is wrong, so grid cell 0 must be red and cell 1 green.
            app.answer(i != 0);
        }
        // Continue on the end dialog opens this round's answers, whose back button reads
        // statistics rather than back to results.
        App.click(App.dialog(), R.id.continue_button);
        assertEquals("00:00", app.text(R.id.time_text_view));
        assertEquals(app.activity.getString(R.string.statistics), app.text(R.id.back_button));
        GridView grid = (GridView) view(R.id.answers_grid_view);
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals(Color.RED, ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
        assertEquals(app.activity.getColor(R.color.colorMainGreen),
                ((TextView) grid.getAdapter().getView(1, null, grid)).getCurrentTextColor());

        App.click(app.fragment().getView(), R.id.back_button);
        assertTrue(app.fragment() instanceof ResultsMainFragment);
    }
}
