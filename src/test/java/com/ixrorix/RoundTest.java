/*
 * Drives single arithmetic rounds through the shared App helper and checks what answers leave
 * behind: the past, current and next example lines, the right or wrong indicator, the progress
 * counter, the stored ResultsDbModel, the reminder preferences and alarm, the boot receiver and
 * the end dialog. The main looper clock only moves when a test calls idleFor, so a round's stored
 * time reads "00:00" otherwise.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.globals.Globals;
import com.ixrorix.support.AlarmGameReceiver;
import com.ixrorix.support.DeviceGameBootReceiver;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
    /**
     * JUnit builds a new RoundTest for each test method, so every test starts from its own App
     * already showing the first of 30 examples.
     */
    private final App app = new App().startPlaying();

    /**
     * Returns the drawable resource the indicator background was created from; the visibility
     * check comes first so a hidden indicator fails here instead of yielding an id.
     */
    private int indicator() {
        ImageView indicator = app.fragment().getView().findViewById(R.id.indicator_image_view);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        return shadowOf(indicator.getBackground()).getCreatedFromResId();
    }

    @Test
    public void answersMoveThePastLineIndicatorAndProgress() {
        assertEquals("1/30", app.text(R.id.progress_text_view));
        String first = app.text(R.id.current_example_text_view);
        String second = app.text(R.id.future_example_text_view);
        app.answer(true);
        assertEquals(R.drawable.green_circle, indicator());
        // Assumes the example reads like "3 + 4 = ?": tokens 0 and 2 are the operands, so the sum
        // is 7 and the past line must read "3 + 4 = 7".
        String[] parts = first.split(" ");
        int sum = Integer.parseInt(parts[0]) + Integer.parseInt(parts[2]);
        assertEquals(first.replace("?", "" + sum), app.text(R.id.past_example_text_view));
        assertEquals(second, app.text(R.id.current_example_text_view));
        assertEquals("2/30", app.text(R.id.progress_text_view));

        // A wrong answer still advances the counter, to 3/30; only the indicator drawable differs.
        app.answer(false);
        assertEquals(R.drawable.red_circle, indicator());
        assertEquals("3/30", app.text(R.id.progress_text_view));
    }

    @Test
    public void finishedRoundIsStoredArmsTheGameReminderAndShowsTheTarget() {
        for (int i = 0; i < 30; i++) {
            assertTrue(app.text(R.id.current_example_text_view).contains(" + "));
            // Only the answer at index 3 is wrong, so 29 of the 30 are right.
            app.answer(i != 3);
        }
        ResultsDbModel result = LocalDb.realm.where(ResultsDbModel.class).findFirst();
        assertEquals(29, result.getCountRight());
        assertEquals(30, result.getAnswers().size());
        // Index 2 is checked beside index 3 to show the stored answers keep the order they were
        // given in.
        assertTrue(result.getAnswers().get(2).isRight());
        assertFalse(result.getAnswers().get(3).isRight());
        assertEquals("00:00", result.getTime());
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date()), result.getDate());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
        Calendar now = Calendar.getInstance();
        // The game reminder is stored twelve hours ahead of now: at 15:20 the stored hour is 3 and
        // the minute 20; at 23:05 they are 11 and 5.
        assertEquals((now.get(Calendar.HOUR_OF_DAY) + 12) % 24, prefs.getInt(Globals.NOTIFICATION_GAME_HOUR, -1));
        assertEquals(now.get(Calendar.MINUTE), prefs.getInt(Globals.NOTIFICATION_GAME_MINUTE, -1));
        assertNotNull(App.alarmFor(AlarmGameReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app.activity, DeviceGameBootReceiver.class)));

        // The one_more_button marks the target dialog.
        assertNotNull(App.dialog().findViewById(R.id.one_more_button));
    }

    @Test
    public void perfectFastRoundOffersTheLevelChange() {
        // A perfect round played without advancing the clock must offer change_level_button
        // instead of the target.
        app.playRound(30);
        assertNotNull(App.dialog().findViewById(R.id.change_level_button));
    }

    @Test
    public void perfectRoundOverThirtySecondsShowsTheTarget() {
        app.answer(true);
        // Moves the main looper clock 40 seconds after the first answer, so the round's timer is
        // past thirty seconds before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Pausing and continuing must keep the elapsed time, as the stored "00:40" shows.
        App.click(app.fragment().getView(), R.id.pause_button);
        App.click(App.dialog(), R.id.continue_button);
        for (int i = 0; i < 29; i++) {
            app.answer(true);
        }
        // Past thirty seconds a perfect round still gets the target dialog, not the level change.
        assertEquals("00:40", LocalDb.realm.where(ResultsDbModel.class).findFirst().getTime());
        assertNotNull(App.dialog().findViewById(R.id.one_more_button));
    }
}
