/*
 * Settings screen for training sessions: four arithmetic-operation boxes, three difficulty boxes
 * and a daily reminder time. Saved values are loaded from the Realm database before any listener
 * is attached. The listeners then keep at least one operation checked and exactly one difficulty
 * checked, and record the chosen level in levelOfDifficulty. On Continue the settings and user
 * records are written to Realm, the reminder time goes to shared preferences, a daily alarm
 * broadcast is scheduled, and the game screen opens. firstOpen decides where Continue and Back
 * lead.
 */
package com.ixrorix.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrorix.R;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.db.models.SettingsDbModel;
import com.ixrorix.db.models.UserDbModel;
import com.ixrorix.globals.Globals;
import com.ixrorix.picker.BoundTimePickerDialog;
import com.ixrorix.support.AlarmSettingsReceiver;
import com.ixrorix.support.DeviceSettingsBootReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends Fragment {

    /**
     * The four operation boxes, counted by isLastInGroup so that unchecking the last checked one
     * re-checks it.
     */
    private ArrayList<CheckBox> mathematicalActions;
    /**
     * The three difficulty boxes. The listeners keep exactly one of them checked.
     */
    private ArrayList<CheckBox> difficultyLevels;
    /**
     * Holds the reminder time as label text such as "7:05". setSettingsNotification parses this
     * text with the pattern HH:mm, so whatever is written here has to stay parseable by it.
     */
    private Button tvTimeTraining;
    /**
     * Holds the difficulty level saved on Continue. It is restored with the saved settings and
     * updated by the difficulty box listeners.
     */
    private int levelOfDifficulty = SettingsDbModel.EASY_LEVEL;
    /**
     * True sends Continue straight to a fresh game without result, and makes Back pop the back
     * stack.
     */
    private boolean firstOpen = false;
    /**
     * Passed on to GameProcessFragment by openGame. Null opens the game without it.
     */
    private ResultsDbModel result = null;

    /**
     * When the system recreates the fragment through this constructor, firstOpen and result fall
     * back to false and null.
     */
    public SettingsFragment() {
    }

    public SettingsFragment(ResultsDbModel result) {
        this.result = result;
    }

    public SettingsFragment(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        final RelativeLayout continueButton = view.findViewById(R.id.continue_button);
        final CheckBox chbSubtraction = view.findViewById(R.id.subtraction_check_box);
        final CheckBox chbAddition = view.findViewById(R.id.addition_check_box);
        final CheckBox chbDivision = view.findViewById(R.id.division_check_box);
        final CheckBox chbMultiplication = view.findViewById(R.id.multiplication_check_box);
        final CheckBox chbEasyMode = view.findViewById(R.id.easy_mode_check_box);
        final CheckBox chbMediumMode = view.findViewById(R.id.medium_mode_check_box);
        final CheckBox chbHardMode = view.findViewById(R.id.hard_mode_check_box);
        tvTimeTraining = view.findViewById(R.id.time_training_text_view);
        // Shared by the time-set listener and the picker dialog. It starts at the current time,
        // not the saved one, so the picker opens at "now" until a time has been chosen in this
        // view.
        final Calendar calendar = Calendar.getInstance();

        mathematicalActions = new ArrayList<>();
        difficultyLevels = new ArrayList<>();
        mathematicalActions.add(chbSubtraction);
        mathematicalActions.add(chbAddition);
        mathematicalActions.add(chbDivision);
        mathematicalActions.add(chbMultiplication);
        difficultyLevels.add(chbEasyMode);
        difficultyLevels.add(chbMediumMode);
        difficultyLevels.add(chbHardMode);

        // Initial label text: the stored reminder hour and minute if an hour was ever saved,
        // otherwise the current time. Minutes under 10 get a leading zero but hours do not: hour
        // 7, minute 5 gives "7:05", and minute 30 gives "7:30".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, -1) != -1) {
            String format = ":";
            if(sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, -1) >= 10) {
                format = ":";
            } else {
                format = ":0";
            }
            tvTimeTraining.setText(sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, -1) + format + sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, -1));
        } else {
            String format = ":";
            if(calendar.getTime().getMinutes() >= 10) {
                format = ":";
            } else {
                format = ":0";
                Log.d("dddd", calendar.getTime().getMinutes() + "");
            }
            tvTimeTraining.setText(calendar.getTime().getHours() + format + calendar.getTime().getMinutes());
        }

        // Runs before the listeners are attached, so restoring the boxes does not trigger the
        // group rules. A stored timeTraining overwrites the label text set above.
        setSettingsFields(chbSubtraction, chbAddition, chbDivision, chbMultiplication, chbEasyMode,
                chbMediumMode, chbHardMode, tvTimeTraining);

        // Each operation listener only acts on an uncheck. If that left no operation checked, the
        // box is re-checked. That setChecked(true) fires the listener again with checked true,
        // which does nothing.
        chbSubtraction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                checkBoxMathActionClick(checked, chbSubtraction, mathematicalActions);
            }
        });

        chbAddition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                checkBoxMathActionClick(checked, chbAddition, mathematicalActions);
            }
        });

        chbDivision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                checkBoxMathActionClick(checked, chbDivision, mathematicalActions);
            }
        });

        chbMultiplication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                checkBoxMathActionClick(checked, chbMultiplication, mathematicalActions);
            }
        });
        // Radio-like behaviour. Checking Easy makes it the level and clears the other two. Their
        // listeners then see Easy checked, so they leave themselves unchecked. Trace: with Medium
        // checked, tapping Easy sets EASY_LEVEL and unchecks Medium; Medium's listener finds Easy
        // still checked and does nothing. Unchecking Easy while it is the only checked box empties
        // the group, so Easy is checked again.
        chbEasyMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    levelOfDifficulty = SettingsDbModel.EASY_LEVEL;
                    chbMediumMode.setChecked(false);
                    chbHardMode.setChecked(false);
                } else {
                    if (isLastInGroup(difficultyLevels)) {
                        chbEasyMode.setChecked(true);
                    }
                }
            }
        });

        // Same rule as Easy, with MEDIUM_LEVEL.
        chbMediumMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    levelOfDifficulty = SettingsDbModel.MEDIUM_LEVEL;
                    chbEasyMode.setChecked(false);
                    chbHardMode.setChecked(false);
                } else {
                    if (isLastInGroup(difficultyLevels)) {
                        chbMediumMode.setChecked(true);
                    }
                }
            }
        });

        // Same rule as Easy, with HARD_LEVEL.
        chbHardMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    levelOfDifficulty = SettingsDbModel.HARD_LEVEL;
                    chbEasyMode.setChecked(false);
                    chbMediumMode.setChecked(false);
                } else {
                    if (isLastInGroup(difficultyLevels)) {
                        chbHardMode.setChecked(true);
                    }
                }
            }
        });

        // Keeps the chosen hour and minute in calendar, so reopening the picker starts there. The
        // label is rewritten zero-padded, for example 7 and 5 become "07:05".
        final TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateTimeLabel(tvTimeTraining , calendar);
            }
        };

        tvTimeTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens in 24-hour mode, starting from calendar's current hour and minute.
                BoundTimePickerDialog time = new BoundTimePickerDialog(getContext(), timeSet,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                time.show();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is taken from the label text as it stands. levelOfDifficulty comes from
                // the last restore or difficulty click.
                SettingsDbModel settingsModel = new SettingsDbModel(
                        chbSubtraction.isChecked(),
                        chbAddition.isChecked(),
                        chbDivision.isChecked(),
                        chbMultiplication.isChecked(),
                        levelOfDifficulty,
                        tvTimeTraining.getText().toString());

                // The settings row is written first, then the reminder is scheduled from the label
                // text, then the user is marked as no longer a newcomer. Navigation happens only
                // after all three.
                saveSettingsToDb(settingsModel);
                setSettingsNotification();
                saveUserToDb();

                if(firstOpen) {
                    Globals.initializeFragment(new GameProcessFragment(), getContext());
                } else {
                    openGame();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as lifecycle owner, so the callback only intercepts Back
        // while the fragment is alive. Outside the first-open case, Back opens the game the same
        // way Continue does, but without saving anything.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(firstOpen) {
                    getFragmentManager().popBackStackImmediate();
                } else {
                    openGame();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Reuses the result handed to the constructor, if there was one.
     */
    private void openGame() {
        if(result == null) {
            Globals.initializeFragment(new GameProcessFragment(), getContext());
        } else {
            Globals.initializeFragment(new GameProcessFragment(result), getContext());
        }
    }

    /**
     * Runs in one Realm transaction. Only the first UserDbModel is touched; one is created if none
     * exists. Either way newcomer ends up false.
     */
    private void saveUserToDb() {
        LocalDb.realm.beginTransaction();
        UserDbModel userModel = LocalDb.realm.where(UserDbModel.class).findFirst();
        if(userModel == null) {
            userModel = LocalDb.realm.createObject(UserDbModel.class);
            userModel.setNewcomer(false);
        } else {
            userModel.setNewcomer(false);
        }
        LocalDb.realm.commitTransaction();
    }

    /**
     * Settings are kept as a single row: the first stored SettingsDbModel is updated in place, or
     * created if missing. The model built by Continue is not stored itself; only its values are
     * copied into the managed object.
     */
    private void saveSettingsToDb(SettingsDbModel settingsModel) {
        LocalDb.realm.beginTransaction();
        SettingsDbModel settingsModelAtDb = LocalDb.realm.where(SettingsDbModel.class).findFirst();
        if(settingsModelAtDb != null) {
            setSettingsModelFields(settingsModelAtDb, settingsModel);
        } else {
            settingsModelAtDb = LocalDb.realm.createObject(SettingsDbModel.class);
            setSettingsModelFields(settingsModelAtDb, settingsModel);
        }
        LocalDb.realm.commitTransaction();
    }

    /**
     * With no stored settings, the boxes keep their layout defaults and levelOfDifficulty stays
     * EASY_LEVEL.
     */
    private void setSettingsFields(CheckBox chbSubtraction, CheckBox chbAddition, CheckBox chbDivision,
                                   CheckBox chbMultiplication, CheckBox chbEasyMode, CheckBox chbMediumMode,
                                   CheckBox chbHardMode, TextView tvTimeTraining) {
        SettingsDbModel settingsModelAtDb = LocalDb.realm.where(SettingsDbModel.class).findFirst();
        if (settingsModelAtDb != null) {
            chbSubtraction.setChecked(settingsModelAtDb.isSubtraction());
            chbAddition.setChecked(settingsModelAtDb.isAddition());
            chbDivision.setChecked(settingsModelAtDb.isDivision());
            chbMultiplication.setChecked(settingsModelAtDb.isMultiplication());
            setDifficultyLevel(chbEasyMode, chbMediumMode, chbHardMode, settingsModelAtDb.getLevelOfDifficulty());
            // Set directly because the difficulty listeners are not attached yet, so the
            // setChecked calls above do not update the field.
            levelOfDifficulty = settingsModelAtDb.getLevelOfDifficulty();
            tvTimeTraining.setText(settingsModelAtDb.getTimeTraining());
        }
    }

    /**
     * A level matching none of the three constants leaves all three boxes unchanged.
     */
    private void setDifficultyLevel(CheckBox chbEasyMode, CheckBox chbMediumMode, CheckBox chbHardMode,
                                    int levelOfDifficulty) {
        switch (levelOfDifficulty) {
            case SettingsDbModel.EASY_LEVEL:
                chbEasyMode.setChecked(true);
                chbMediumMode.setChecked(false);
                chbHardMode.setChecked(false);
                break;
            case SettingsDbModel.MEDIUM_LEVEL:
                chbEasyMode.setChecked(false);
                chbMediumMode.setChecked(true);
                chbHardMode.setChecked(false);
                break;
            case SettingsDbModel.HARD_LEVEL:
                chbEasyMode.setChecked(false);
                chbMediumMode.setChecked(false);
                chbHardMode.setChecked(true);
                break;
        }
    }

    // Keeps at least one box of the group checked.
    private void checkBoxMathActionClick(boolean checked, CheckBox currentCb, ArrayList<CheckBox> group) {
        if(!checked) {
            if(isLastInGroup(group)) {
                currentCb.setChecked(true);
            }
        }
    }

    // True when no box in the group is checked anymore.
    private boolean isLastInGroup(ArrayList<CheckBox> group) {
        int counter = 0;
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).isChecked()) {
                counter++;
            }
        }
        // Callers check this right after a box was unchecked, so a count of zero means that box
        // was the last one. Example: only Addition checked, unchecking it gives 0, so the result
        // is true.
        return counter == 0;
    }

    /**
     * Copies all six fields. The target is a managed Realm object, so this must run inside an open
     * transaction, as it does in saveSettingsToDb.
     */
    private void setSettingsModelFields(SettingsDbModel settingsModelAtDb, SettingsDbModel settingsModel) {
        settingsModelAtDb.setSubtraction(settingsModel.isSubtraction());
        settingsModelAtDb.setAddition(settingsModel.isAddition());
        settingsModelAtDb.setDivision(settingsModel.isDivision());
        settingsModelAtDb.setMultiplication(settingsModel.isMultiplication());
        settingsModelAtDb.setLevelOfDifficulty(settingsModel.getLevelOfDifficulty());
        settingsModelAtDb.setTimeTraining(settingsModel.getTimeTraining());
    }

    /**
     * Uses the default locale. Hours and minutes both come out two digits wide.
     */
    private void updateTimeLabel(TextView textView, Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        textView.setText(sdf.format(calendar.getTime()));
    }

    /**
     * If the label does not parse, timeForSet stays at the current time. Year is stored as
     * getYear() + 1900 because Date counts years from 1900; month is stored as Date gives it,
     * zero-based.
     */
    private void setSettingsNotification() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date timeForSet = new Date();
        try {
            timeForSet = sdf.parse(tvTimeTraining.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_YEAR, calendar.getTime().getYear() + 1900).apply();
        sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_MONTH, calendar.getTime().getMonth()).apply();
        sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_HOUR, timeForSet.getHours()).apply();
        sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_MINUTE, timeForSet.getMinutes()).apply();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            // Both times are parsed with the same pattern onto the same base date, so only hour
            // and minute are compared. Example: now 14:30 and reminder 09:00 is not "after", so
            // the stored day becomes today's date plus one.
            Date currentTime = dateFormat.parse(calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes());
            Date notificationTime = dateFormat.parse(sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, 0) + ":" + sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 0));

            if (notificationTime.after(currentTime)) {
                sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_DAY, calendar.getTime().getDate()).apply();
            } else {
                sharedPref.edit().putInt(Globals.NOTIFICATION_SETTINGS_DAY, calendar.getTime().getDate() + 1).apply();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The PendingIntent targets AlarmSettingsReceiver with request code 0. Every save
        // therefore produces an equal PendingIntent, and setting an alarm with it replaces the
        // earlier one.
        final PackageManager packageManager = getActivity().getPackageManager();
        ComponentName receiver = new ComponentName(getActivity(), DeviceSettingsBootReceiver.class);
        Intent alarmIntent = new Intent(getActivity(), AlarmSettingsReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Starts from now and moves to today at the stored hour and minute, second 1. Milliseconds
        // are left as in the current time. The defaults 7 and 15 only apply if the keys were
        // missing, but they were just written above.
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        alarmStartTime.set(Calendar.HOUR_OF_DAY, sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, 7));
        alarmStartTime.set(Calendar.MINUTE, sharedPref.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 15));
        alarmStartTime.set(Calendar.SECOND, 1);

        // A time already past today moves to tomorrow. Example: at 20:00 a 07:15 reminder starts
        // tomorrow at 07:15:01.
        if (alarmStartTime.before(Calendar.getInstance())) {
            alarmStartTime.add(Calendar.DATE, 1);
        }

        if (alarmManager != null) {
            // Repeats every 24 hours.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    pendingIntent);
            // On API level 23 and later, the same PendingIntent is also passed to
            // setExactAndAllowWhileIdle for the same start time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),
                        pendingIntent);
            }
        }

        // Sets the DeviceSettingsBootReceiver component to enabled so it can receive its
        // broadcasts. DONT_KILL_APP keeps the running process alive through the change.
        packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // Stores a marker string under the "notification" key.
        try {
            sharedPref.edit().putString("notification", "hello").apply();
        }catch (NullPointerException e){
            sharedPref.edit().putString("notification", "goodby").apply();
        }
    }
}
