/*
 * Runs one timed round of arithmetic examples: four buttons each carry a shuffled candidate
 * answer, and each tap records an Answer and advances to the next example. After
 * Game.EXAMPLES_COUNT taps, the round is saved to Realm as a ResultsDbModel, the signed-in
 * player's score is raised and a daily reminder alarm is set. A chain of modal dialogs (start,
 * daily, pause, target, level change, VIP) gates play, and shownDialog together with the
 * chronometer helpers keeps the timer stopped while any of them is open. Play limits rest on the
 * "last" time fields in default SharedPreferences, which showTargetDialog writes and playGame
 * compares to choose between a new round and the VIP dialog. In trial mode it also shows a banner
 * and a rewarded video whose completion restarts the round.
 */
package com.ixrorix.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.ixrorix.R;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.game.Answer;
import com.ixrorix.game.Example;
import com.ixrorix.game.Game;
import com.ixrorix.globals.Globals;
import com.ixrorix.network.NetworkUtil;
import com.ixrorix.support.AlarmGameReceiver;
import com.ixrorix.support.DeviceGameBootReceiver;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all round state in instance fields, so each new instance passed to
 * Globals.initializeFragment starts from its own blank state.
 */
public class GameProcessFragment extends Fragment {

    private TextView tvPast;
    private TextView tvCurrent;
    private TextView tvFuture;
    private TextView tvProgress;

    private Button btFirstVariant;
    private Button btSecondVariant;
    private Button btThirdVariant;
    private Button btFourthVariant;

    private ImageView ivIndicator;
    private SoundPool soundPool;
    private MediaPlayer mPlayerLevelUp;
    private int startSoundId;
    private int rightSoundId;
    private int wrongSoundId;

    public Chronometer chronometer;
    /**
     * Elapsed milliseconds kept while the timer is stopped, so the next start can continue from
     * the same reading.
     */
    private long pauseOffSet;
    /**
     * Mirrors whether the chronometer is ticking; the start, pause and reset helpers check it so
     * repeated calls do nothing.
     */
    private boolean running = false;

    /**
     * Index of the example now on screen; after each tap it also equals the number of answers
     * recorded, which keeps answersArray and examplesArray aligned.
     */
    private int position = 0;
    private int countRight = 0;
    private ArrayList<Example> examplesArray;
    private ArrayList<Answer> answersArray;

    /**
     * Kept as a field because the rewarded-video callbacks, not the dialog's own buttons, dismiss
     * it once a reward arrives.
     */
    private Dialog vipDialog;

    /**
     * Set by onPause so onStart knows the timer was stopped by the lifecycle rather than by a
     * dialog.
     */
    private boolean gamePause = false;
    /**
     * True while one of the game dialogs is open; onStart will not restart the timer behind a
     * dialog while it is set.
     */
    private boolean shownDialog = false;

    /**
     * Result of the round just saved, or the one given to the constructor; passed on to the
     * settings, answers and VIP paths.
     */
    private ResultsDbModel lastResult = null;

    /**
     * Created in showVIPDialog and dismissed by the rewarded-ad listener when loading succeeds or
     * fails.
     */
    private ProgressDialog progressDialog;
    private RewardedVideoAd mRewardedVideoAd;
    private ConstraintLayout hideAdLayout;

    private AdView adView;

    public GameProcessFragment() {

    }

    /**
     * With a result given, onCreateView opens the target dialog for that result instead of
     * starting a new round.
     */
    public GameProcessFragment(ResultsDbModel resultsDbModel) {
        this.lastResult = resultsDbModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_process, container, false);

        hideAdLayout = view.findViewById(R.id.hide_ad_layout);
        btFirstVariant = view.findViewById(R.id.first_variant_button);
        btSecondVariant = view.findViewById(R.id.second_variant_button);
        btThirdVariant = view.findViewById(R.id.third_variant_button);
        btFourthVariant = view.findViewById(R.id.fourth_variant_button);
        tvCurrent = view.findViewById(R.id.current_example_text_view);
        tvFuture = view.findViewById(R.id.future_example_text_view);
        tvPast = view.findViewById(R.id.past_example_text_view);
        tvProgress = view.findViewById(R.id.progress_text_view);
        ivIndicator = view.findViewById(R.id.indicator_image_view);
        adView = view.findViewById(R.id.adView);

        mPlayerLevelUp = MediaPlayer.create(getActivity(), R.raw.levelup);

        // Pool of up to 32 simultaneous streams on the music stream; the three ids loaded below
        // are what playSound receives.
        soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
        rightSoundId = soundPool.load(getContext(), R.raw.right, 1);
        wrongSoundId = soundPool.load(getContext(), R.raw.wrong, 1);
        startSoundId = soundPool.load(getContext(), R.raw.start, 1);

        Log.d("Hellos", "sssssssssssssssss" + Globals.subMode);

        // The rewarded-video instance is created only in trial, so outside trial mRewardedVideoAd
        // stays null and the lifecycle methods skip it through their null checks.
        if(Globals.subMode == Globals.SUB_MODE_TRIAL) {
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            initialRewardVideo();
        }

        Log.d("Hellos", "ss");
        showAd();

        Button pauseButton = view.findViewById(R.id.pause_button);

        chronometer = view.findViewById(R.id.timer_chronometer);

        // With no result passed in, a new round is generated and the start or daily dialog opens;
        // otherwise only the target dialog appears and examplesArray stays unset until a new round
        // is prepared.
        if(lastResult == null) {
            prepeareExamples();
        } else {
            showTargetDialog();
        }

        btFirstVariant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard ignores taps once the last example has been answered and the round has
                // been saved.
                if (position < Game.EXAMPLES_COUNT) {
                    // The button text was set from an int by shuffleAnswers, so parsing it gives
                    // back the candidate value; the answer is checked against the example at the
                    // current position before that position advances.
                    checkAnswer(Integer.parseInt(btFirstVariant.getText().toString()), examplesArray.get(position));
                    position++;
                    // Runs after the increment, so it shows the next example or, when position
                    // reaches EXAMPLES_COUNT, saves the finished round.
                    fillNextExample();
                }
            }
        });

        btSecondVariant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < Game.EXAMPLES_COUNT) {
                    checkAnswer(Integer.parseInt(btSecondVariant.getText().toString()), examplesArray.get(position));
                    position++;
                    fillNextExample();
                }
            }
        });

        btThirdVariant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < Game.EXAMPLES_COUNT) {
                    checkAnswer(Integer.parseInt(btThirdVariant.getText().toString()), examplesArray.get(position));
                    position++;
                    fillNextExample();
                }
            }
        });

        btFourthVariant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < Game.EXAMPLES_COUNT) {
                    checkAnswer(Integer.parseInt(btFourthVariant.getText().toString()), examplesArray.get(position));
                    position++;
                    fillNextExample();
                }
            }
        });

        hideAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the game first, so the timer is stopped while the payment sheet covers
                // the board.
                showPauseDialog();

                PaymentDialogFragment payment = new PaymentDialogFragment();
                payment.show(getFragmentManager(), "welcome");
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPauseDialog();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as lifecycle owner, so a back press during play opens the
        // pause dialog instead of leaving the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                showPauseDialog();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }



    @Override
    public void onPause() {
        // Forwards the lifecycle to the rewarded-video instance only when one exists.
        if(Globals.subMode == Globals.SUB_MODE_TRIAL && mRewardedVideoAd != null)
            mRewardedVideoAd.pause(getContext());
        super.onPause();
        pauseChronometer();
        // Marks the stop so onStart can resume the timer when the user returns, provided no dialog
        // is open.
        gamePause = true;
    }

    @Override
    public void onResume() {
        if(Globals.subMode == Globals.SUB_MODE_TRIAL && mRewardedVideoAd != null)
            mRewardedVideoAd.resume(getContext());
        super.onResume();
        showAd();
    }

    /**
     * The sounds are loaded with each view, so they are released with it.
     */
    @Override
    public void onDestroyView() {
        mPlayerLevelUp.release();
        soundPool.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(Globals.subMode == Globals.SUB_MODE_TRIAL && mRewardedVideoAd != null)
            mRewardedVideoAd.destroy(getContext());
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both conditions are needed: a lifecycle pause with no dialog open. A timer stopped by a
        // dialog stays stopped until that dialog's own button resumes it.
        if(!shownDialog && gamePause) {
            startChronometer();
            gamePause = false;
        }
    }

    /**
     * Builds the rewarded-video instance and its listener; loading happens only when
     * loadRewardedVideoAd is called from the VIP dialog.
     */
    private void initialRewardVideo() {
         mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown as soon as it loads, and the loading spinner opened by the VIP
                // dialog is closed at the same moment.
                mRewardedVideoAd.show();
                progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            // A reward rebuilds the ad instance for the next use and generates a fresh round, then
            // closes the VIP dialog and starts the timer from the reset reading.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                mRewardedVideoAd.destroy(getContext());
                initialRewardVideo();
                restartExamples();
                shownDialog = false;
                vipDialog.dismiss();
                playSound(startSoundId);
                startChronometer();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            // On failure only the spinner closes, and the VIP dialog stays open so the user can
            // try again or subscribe.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Toast.makeText(getContext(), getResources().getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            // Runs the same restart sequence as onRewarded.
            @Override
            public void onRewardedVideoCompleted() {
                mRewardedVideoAd.destroy(getContext());
                initialRewardVideo();
                restartExamples();
                shownDialog = false;
                vipDialog.dismiss();
                playSound(startSoundId);
                startChronometer();
            }
        });
    }

    /**
     * New examples are generated before any dialog opens, so the board is filled behind it. When
     * no result is saved yet, the start dialog appears, and it also shows a payment sheet if
     * in trial. Otherwise the daily dialog appears.
     */
    private void prepeareExamples() {
        restartExamples();
        // Counts every stored result; zero means no round has been finished on this device yet.
        if(LocalDb.realm.where(ResultsDbModel.class).findAll().size() == 0) {
            if(Globals.subMode == Globals.SUB_MODE_TRIAL) {
                PaymentDialogFragment payment = new PaymentDialogFragment();
            payment.show(getFragmentManager(), "welcome");
            }

            showStartDialog();
        } else {
            showDailyDialog();
        }
    }

    /**
     * Generates a new set of examples and resets the round counters, then shows the first example.
     */
    private void restartExamples() {
        // resetChronometer acts only while the timer is stopped, so the reading returns to zero
        // only if it was paused beforehand.
        resetChronometer();

        Game game = new Game();
        examplesArray = game.makeExamples();

        answersArray = new ArrayList<>();

        // Zeroing position and countRight alongside the new answers list keeps the answer indices
        // in step with the new examples.
        position = 0;
        countRight = 0;

        fillNextExample();
    }

    /**
     * In trial, loads a banner and reveals the layer that hides ads only after a banner
     * loads. Any other mode hides both views.
     */
    private void showAd() {
        // MobileAds.initialize is called again on each showAd call in trial, before each banner
        // request.
        if (Globals.subMode == Globals.SUB_MODE_TRIAL) {
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {


                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdLoaded() {
                    // The ad-hiding layer appears only after a banner has loaded, so it is not
                    // shown over an empty ad slot.
                    hideAdLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adView.setVisibility(View.GONE);
            hideAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records one Answer for the current example, marks it right when the chosen value equals the
     * right answer, and updates the indicator colour and the sound.
     */
    private void checkAnswer(int chosenValue, Example example) {
        Answer answer = new Answer(example, false, chosenValue);
        // The comparison is by value, so any button showing the right number counts as correct.
        if (chosenValue == example.getRightAnswer()) {
            playSound(rightSoundId);
            ivIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_circle));
            answer.setRight(true);
            countRight += 1;
        } else {
            playSound(wrongSoundId);
            ivIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_circle));
        }
        answersArray.add(answer);
    }

    /**
     * Plays one loaded sound scaled to the device's music volume, with priority 1, no loop and
     * normal rate.
     */
    private void playSound(int soundId) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a stream volume of 5 out of a maximum of 15 gives 0.33 for both channels.
        float volume = actualVolume / maxVolume;
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    public void startChronometer() {
        if (!running) {
            // Setting the base back by the stored offset makes the display continue rather than
            // restart: after a pause at 12 seconds, pauseOffSet is 12000 and the timer resumes
            // from 00:12.
            chronometer.setBase(SystemClock.elapsedRealtime() - pauseOffSet);
            chronometer.start();
            running = true;
        }
    }

    private void pauseChronometer() {
        if (running) {
            chronometer.stop();
            // The offset is the time elapsed since the base, which is what startChronometer
            // subtracts again.
            pauseOffSet = SystemClock.elapsedRealtime() - chronometer.getBase();
            running = false;
        }
    }

    /**
     * Acts only while stopped; on a running timer it changes nothing.
     */
    private void resetChronometer() {
        if (!running){
            chronometer.setBase(SystemClock.elapsedRealtime());
            pauseOffSet = 0;
        }
    }

    /**
     * First-round dialog: its continue button plays the start sound and starts the timer.
     */
    private void showStartDialog() {
        // Set before the dialog opens so that a lifecycle restart will not run the timer behind
        // it.
        shownDialog = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_start);

        RelativeLayout continueButton = dialog.findViewById(R.id.continue_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(startSoundId);
                startChronometer();
                shownDialog = false;
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The dialog is not cancelable, and back sends the whole task to the background,
                // so the dialog is still open when the user returns.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().moveTaskToBack(true);
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Shown after a perfect, fast round; the timer is paused so the saved time is not exceeded
     * while the offer is open.
     */
    private void showChangeLevelDialog() {
        shownDialog = true;

        pauseChronometer();

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_may_be_level_up);

        Button changeLevelButton = dialog.findViewById(R.id.change_level_button);
        Button leaveCurrentLevelButton = dialog.findViewById(R.id.leave_current_level_button);

        changeLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the saved result on to the settings screen.
                Globals.initializeFragment(new SettingsFragment(lastResult), getContext());
                dialog.dismiss();
            }
        });

        leaveCurrentLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the offer opens the normal end-of-round dialog for the same result.
                showTargetDialog();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opened for a new round once at least one result exists; continue either starts play or asks
     * for a subscription.
     */
    private void showDailyDialog() {
        shownDialog = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_daily);

        RelativeLayout continueButton = dialog.findViewById(R.id.continue_button);
        Button resultsButton = dialog.findViewById(R.id.results_button);
        Button settingsButton = dialog.findViewById(R.id.settings_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                Date dateFirst;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date now = new Date();

                try {
                    // Rebuilds the stored moment as a "yyyy-MM-dd HH:mm" string; the month is
                    // stored zero-based, so one is added back before parsing.
                    dateFirst = formatter.parse(preferences.getInt(Globals.YEAR_LAST, 0)  + "-" + (preferences.getInt(Globals.MONTH_LAST, 0) + 1) + "-"
                            + preferences.getInt(Globals.DAY_LAST, 0) + " " + preferences.getInt(Globals.HOUR_LAST, 0) + ":" +
                            preferences.getInt(Globals.MINUTE_LAST, 0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                now = new Date();

                // In the daily dialog's continue handler, the date parsed above is not compared.
                // Without unlimitedGames, the VIP dialog always opens and keeps shownDialog set.
                shownDialog = false;
                if (!Globals.unlimitedGames) {
                    showVIPDialog(0);
                } else {
                    playSound(startSoundId);
                    startChronometer();
                }

                dialog.dismiss();
            }
        });

        // Both side buttons replace this fragment and clear shownDialog; the round prepared behind
        // the dialog is dropped.
        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.initializeFragment(new ResultsMainFragment(), getContext());
                shownDialog = false;
                dialog.dismiss();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.initializeFragment(new SettingsFragment(), getContext());
                shownDialog = false;
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().moveTaskToBack(true);
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Stops the timer and opens the pause menu; continue resumes, and stop throws the round away.
     */
    private void showPauseDialog() {
        pauseChronometer();
        shownDialog = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_pause);

        RelativeLayout continueButton = dialog.findViewById(R.id.continue_button);
        Button stopButton = dialog.findViewById(R.id.stop_button);

        // Continue refreshes the banner and resumes the timer from the offset saved by
        // pauseChronometer.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                startChronometer();
                shownDialog = false;
                dialog.dismiss();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                // The timer was paused when this dialog opened, so the reset takes effect and the
                // reading returns to zero.
                resetChronometer();
                // Generates a new round and opens the start or daily dialog, which sets
                // shownDialog again.
                prepeareExamples();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().moveTaskToBack(true);
                    return true;
                }
                return false;
            }
        });


        dialog.show();
    }

    /**
     * Pauses the timer, plays the level-up sound and stores the current time as the "last"
     * fields. These fields are read back by playGame and the daily dialog. It shows again for the
     * same round, so the round's score is added where the round ends, not here.
     */
    private void showTargetDialog() {
        pauseChronometer();
        shownDialog = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_target);

        mPlayerLevelUp.start();

        Button continueButton = dialog.findViewById(R.id.continue_button);
        RelativeLayout oneMoreLayout = dialog.findViewById(R.id.one_more_button);
        Button settingsButton = dialog.findViewById(R.id.settings_button);

        // The legacy Date getters give the year minus 1900 and a zero-based month, hence the 1900
        // added here and the one added by the readers.
        Calendar c = Calendar.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.edit().putInt(Globals.YEAR_LAST, c.getTime().getYear() + 1900).apply();
        preferences.edit().putInt(Globals.MONTH_LAST, c.getTime().getMonth()).apply();
        // Storing tomorrow's day number makes the stored moment about a day after now;
        // SimpleDateFormat parses leniently by default, so a day past the month's end rolls into
        // the next month. For example, finishing at 18:05 on day 10 stores day 11 at 18:05, and
        // playGame treats the limit as active until then.
        preferences.edit().putInt(Globals.DAY_LAST, c.getTime().getDate() + 1).apply();
        preferences.edit().putInt(Globals.HOUR_LAST, c.getTime().getHours()).apply();
        preferences.edit().putInt(Globals.MINUTE_LAST, c.getTime().getMinutes()).apply();


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the answers screen for the saved result.
                Globals.initializeFragment(new ResultsAnswersFragment(lastResult, false), getContext());
                shownDialog = false;
                dialog.dismiss();
            }
        });

        oneMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks playGame for another round; type 1 makes the VIP dialog's back key reopen
                // this result's target dialog.
                playGame(1);
                dialog.dismiss();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.initializeFragment(new SettingsFragment(lastResult), getContext());
                shownDialog = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The type argument matters only for the back key: 0 reloads a fresh game screen, and any
     * other value reloads one holding lastResult.
     */
    private void showVIPDialog(final int type) {
        Toast.makeText(getContext(), "ss" + Globals.subMode, Toast.LENGTH_SHORT);
        shownDialog = true;
        vipDialog = new Dialog(getContext());
        vipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vipDialog.setCancelable(false);
        vipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vipDialog.setContentView(R.layout.dialog_vip_subscription);

        RelativeLayout continueButton = vipDialog.findViewById(R.id.continue_button);
        RelativeLayout vipButton = vipDialog.findViewById(R.id.vip_button);

        // A new spinner is made for each VIP dialog and stored in the field that the ad listener
        // closes.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // The progress dialog stays up until the rewarded ad reports loaded or failed. If no ad
        // instance exists, as when not in trial, nothing will ever dismiss it.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                loadRewardedVideoAd();
            }
        });

        // The payment sheet opens only when the network check passes; otherwise an offline dialog
        // with retry appears.
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkOnline(getContext())) {
                    PaymentDialogFragment payment = new PaymentDialogFragment();
                    payment.show(getFragmentManager(), "welcome");
                } else {
                    showLoadingDialog();
                }
            }
        });

        vipDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A fresh fragment prepares a new round and shows the start or daily dialog;
                    // one built with lastResult opens the target dialog instead.
                    if (type == 0) {
                        Globals.initializeFragment(new GameProcessFragment(), getContext());
                    } else {
                        Globals.initializeFragment(new GameProcessFragment(lastResult), getContext());
                    }
                    shownDialog = false;
                    arg0.dismiss();
                    return true;
                }
                return false;
            }
        });


        vipDialog.show();
    }

    /**
     * Offline notice; retry opens the payment sheet when the network is back, and otherwise opens
     * another notice before closing this one, so only one stays on screen.
     */
    private void showLoadingDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_internet_loading);

        RelativeLayout retryButton = dialog.findViewById(R.id.retry_button);
        Button backButton = dialog.findViewById(R.id.back_button);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkOnline(getContext())) {
                    PaymentDialogFragment payment = new PaymentDialogFragment();
                    payment.show(getFragmentManager(), "welcome");
                } else {
                    showLoadingDialog();
                }
                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Loads only when the rewarded instance exists; the listener then shows the ad or reports the
     * failure.
     */
    private void loadRewardedVideoAd() {
        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Decides whether another round may start now: without unlimitedGames, a "last" moment still
     * in the future sends the user to the VIP dialog.
     */
    private void playGame(int type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Starting from the current time means a parse failure leaves dateFirst no later than the
        // now taken below, so before() is false and a new round begins.
        Date dateFirst = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date now = new Date();

        try {
            // Unset fields read as 0 and build a moment in the past, so a new round is allowed.
            dateFirst = formatter.parse(preferences.getInt(Globals.YEAR_LAST, 0)  + "-" + (preferences.getInt(Globals.MONTH_LAST, 0) + 1) + "-"
                    + preferences.getInt(Globals.DAY_LAST, 0) + " " + preferences.getInt(Globals.HOUR_LAST, 0) + ":" +
                    preferences.getInt(Globals.MINUTE_LAST, 0));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        now = new Date();

        // With unlimitedGames set, the stored moment is ignored and a new round always starts.
        if (!Globals.unlimitedGames) {
            if (now.before(dateFirst)) {
                showVIPDialog(type);
            } else {
                prepeareExamples();
            }
        } else {
            prepeareExamples();
        }
    }

    /**
     * Either shows the example at position with its neighbours, or, once position reaches
     * EXAMPLES_COUNT, saves the round and opens the closing dialogs.
     */
    private void fillNextExample() {
        if (position < Game.EXAMPLES_COUNT) {
            // Shown one-based: position 0 reads "1/" followed by EXAMPLES_COUNT.
            tvProgress.setText((position + 1) + "/" + Game.EXAMPLES_COUNT);
            Example example = examplesArray.get(position);

            // The first example has no previous answer, so the past line and the indicator are
            // hidden.
            if (position == 0) {
                ivIndicator.setVisibility(View.GONE);
                tvPast.setVisibility(View.GONE);
            } else {
                ivIndicator.setVisibility(View.VISIBLE);
                tvPast.setVisibility(View.VISIBLE);
            }

            tvCurrent.setText(example.getFirstValue() + " " + getActionMarkStr(example.getMathAction()) + " " + example.getSecondValue() + " = ?");
            shuffleAnswers(example);

            // The last example has no following one, so the preview line is blanked.
            if (position + 1 < Game.EXAMPLES_COUNT) {
                tvFuture.setText(examplesArray.get(position + 1).getFirstValue() + " " +
                        getActionMarkStr(examplesArray.get(position + 1).getMathAction()) + " " + examplesArray.get(position + 1).getSecondValue() + " = ?");
            } else {
                tvFuture.setText("");
            }

            // The past line shows the value the user chose, not the right one; answersArray holds
            // exactly one entry per earlier position, so index position - 1 is the last tap.
            if (position != 0) {
                tvPast.setText(examplesArray.get(position - 1).getFirstValue() + " " +
                        getActionMarkStr(examplesArray.get(position - 1).getMathAction()) + " " + examplesArray.get(position - 1).getSecondValue() + " = " +
                        answersArray.get(position - 1).getChosenValue());
            }

        } else {
            // Reached on the tap that answers the last example; the whole result is written in one
            // Realm transaction.
            LocalDb.realm.beginTransaction();

            lastResult = new ResultsDbModel();
            RealmList<Answer> realmList = new RealmList<>();

            // The Answer objects are copied into a RealmList so they are stored with the result.
            realmList.addAll(answersArray);

            lastResult.setAnswers(realmList);
            lastResult.setCountRight(countRight);
            // The timer is still running here, so the saved time is the reading at the final tap.
            lastResult.setTime(chronometer.getText().toString());
            lastResult.setDate(getCurrentDate());

            LocalDb.realm.insertOrUpdate(lastResult);

            LocalDb.realm.commitTransaction();
            // Called after the commit because it opens its own Realm transaction, and Realm does
            // not allow nested transactions.
            updateUserScore();

            // The level-change offer appears only for a perfect round finished within the
            // checkSpeed limit. Every other round goes to the target dialog.
            if (lastResult.getCountRight() == Game.EXAMPLES_COUNT && checkSpeed(lastResult.getTime())) {
                showChangeLevelDialog();
            } else {

                showTargetDialog();

            }

            // Schedules the reminder after the closing dialog is already showing.
            setGameNotification();

        }
    }

    /**
     * Saves a reminder time twelve hours from now in preferences, then sets a daily repeating
     * alarm at that time and enables the boot receiver component.
     */
    private void setGameNotification() {
        Calendar c = Calendar.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.edit().putInt(Globals.NOTIFICATION_GAME_YEAR, c.getTime().getYear() + 1900).apply();
        preferences.edit().putInt(Globals.NOTIFICATION_GAME_MONTH, c.getTime().getMonth()).apply();

        // makeHours wraps the sum back into 0–23: at 18:00 the reminder hour is 30, stored as 6.
        preferences.edit().putInt(Globals.NOTIFICATION_GAME_HOUR, makeHours(c.getTime().getHours() + 12)).apply();
        preferences.edit().putInt(Globals.NOTIFICATION_GAME_MINUTE, c.getTime().getMinutes()).apply();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date currentTime = null;
        try {
            currentTime = format.parse(c.getTime().getHours() + ":" + c.getTime().getMinutes());

            // Both times are parsed with only hours and minutes, so the comparison is by time of
            // day. At 09:40 the reminder is 21:40, which is later, so today's day is stored; at
            // 14:10 it is 2:10, which is earlier, so tomorrow's day is stored.
            Date notificationTime = format.parse(preferences.getInt(Globals.NOTIFICATION_GAME_HOUR, 0) + ":" + preferences.getInt(Globals.NOTIFICATION_GAME_MINUTE, 0));

            if (notificationTime.after(currentTime)) {
                preferences.edit().putInt(Globals.NOTIFICATION_GAME_DAY, c.getTime().getDate()).apply();
            } else {
                preferences.edit().putInt(Globals.NOTIFICATION_GAME_DAY, c.getTime().getDate() + 1).apply();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        PackageManager pm = getActivity().getPackageManager();
        ComponentName receiver = new ComponentName(getActivity(), DeviceGameBootReceiver.class);

        Intent alarmIntent = new Intent(getActivity(), AlarmGameReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Calendar alarmStartTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        // The hour and minute were written just above, so the defaults 7 and 15 apply only if
        // those writes are not read back.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, preferences.getInt(Globals.NOTIFICATION_GAME_HOUR, 7));
        alarmStartTime.set(Calendar.MINUTE, preferences.getInt(Globals.NOTIFICATION_GAME_MINUTE, 15));
        alarmStartTime.set(Calendar.SECOND, 1);
        // A reminder time that has already passed today is moved to tomorrow; for a round ending
        // at 14:10, the alarm for 02:10 first fires the next night.
        if (alarmStartTime.before(now)) {
            alarmStartTime.add(Calendar.DATE, 1);
        }

        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);
        }

        // Enables the receiver component without killing the app process.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


        try {
            preferences.edit().putString("notification", "hello").apply();
        } catch (NullPointerException ex) {
            preferences.edit().putString("notification", "goodby").apply();
        }
    }

    /**
     * Formats today as a day number and an abbreviated month name in the default locale for
     * storing with the result.
     */
    private String getCurrentDate() {
        Date currentDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");

        return format.format(currentDate);
    }

    /**
     * Checks the saved timer text: the first two digits of its last five characters must be 0 and
     * the last two at most 30. For "00:28" it returns true; for "00:45" or "01:05" it returns
     * false.
     */
    private boolean checkSpeed(String resultTime) {
        // The last five characters are used, so a leading part such as an hours field in longer
        // text is ignored.
        String onlyTimeString = resultTime.substring(resultTime.length() - 5);
        String timeHoursString = onlyTimeString.substring(0, 2);
        String timeMinutesString = onlyTimeString.substring(onlyTimeString.length() - 2);

        int minutes = Integer.parseInt(timeMinutesString);
        int hours = Integer.parseInt(timeHoursString);

        return hours == 0 && minutes <= 30;
    }

    /**
     * Puts the right answer and the three wrong ones in random order on the four buttons; the
     * click handlers parse them back from the button text.
     */
    private void shuffleAnswers(Example example) {
        List<Integer> answersList = new ArrayList<>();
        answersList.add(example.getRightAnswer());
        answersList.add(example.getFirstWrongAnswer());
        answersList.add(example.getSecondWrongAnswer());
        answersList.add(example.getThirdWrongAnswer());

        Collections.shuffle(answersList);

        btFirstVariant.setText("" + answersList.get(0));
        btSecondVariant.setText("" + answersList.get(1));
        btThirdVariant.setText("" + answersList.get(2));
        btFourthVariant.setText("" + answersList.get(3));
    }

    /**
     * Subtraction maps to minus, division to divide and multiplication to times. Any other code,
     * including addition, falls to plus.
     */
    public static String getActionMarkStr(int mathAction) {
        switch (mathAction) {
            case Example.SUBTRACTION_MATH_ACTION: return "-";
            case Example.DIVISION_MATH_ACTION: return "÷";
            case Example.MULTIPLICATION_MATH_ACTION: return "x";
            default: return "+";
        }
    }

    /**
     * Adds the round's correct answers to the stored user score and submits the new total to the
     * games leaderboard, but only when a Google account is signed in.
     */
    private void updateUserScore() {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        if (signedInAccount != null) {
            LocalDb.realm.beginTransaction();
            if (Globals.userDb != null) {
                // The score grows by countRight each round, so a round with 7 correct answers adds
                // 7.
                Globals.userDb.setScore(Globals.userDb.getScore() + lastResult.getCountRight());
                if (signedInAccount != null) {
                    Games.getLeaderboardsClient(getActivity(), signedInAccount)
                            .submitScore("LEADERBOARD_ID_PLACEHOLDER", Globals.userDb.getScore());
                }
            }
            LocalDb.realm.commitTransaction();
        }
    }

    /**
     * Brings an hour from 24 to 35 back into 0–23, for example 30 becomes 6; lower values pass
     * through unchanged.
     */
    private int makeHours(int hours) {
        if (hours > 23) {
            hours =  hours - 24;
        }
        return hours;
    }
}
