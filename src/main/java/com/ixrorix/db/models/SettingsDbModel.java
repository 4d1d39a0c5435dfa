/*
 * Realm-stored training settings: which of the four operations are switched on, a difficulty level
 * and a training time kept as a string, all read and written through plain getters and setters.
 */
package com.ixrorix.db.models;

import io.realm.RealmObject;

public class SettingsDbModel extends RealmObject {
    /**
     * Values meant for levelOfDifficulty; the field itself is a plain int and is not checked
     * against them.
     */
    public static final int EASY_LEVEL = 1;
    public static final int MEDIUM_LEVEL = 2;
    public static final int HARD_LEVEL = 3;

    private boolean subtraction;
    private boolean addition;
    private boolean division;
    private boolean multiplication;
    private int levelOfDifficulty;
    /**
     * Kept as a string, so any parsing into a number of seconds or minutes happens wherever it is
     * read.
     */
    private String timeTraining;

    /**
     * Realm needs a public constructor without arguments to create managed objects, so this one
     * stays even though it sets nothing.
     */
    public SettingsDbModel() {
    }

    /**
     * The arguments run subtraction, addition, division, multiplication, level and then time,
     * which differs from the getter order, so match them by name when calling.
     */
    public SettingsDbModel(boolean subtraction, boolean addition, boolean division, boolean multiplication, int levelOfDifficulty, String timeTraining) {
        this.subtraction = subtraction;
        this.addition = addition;
        this.division = division;
        this.multiplication = multiplication;
        this.levelOfDifficulty = levelOfDifficulty;
        this.timeTraining = timeTraining;
    }

    public boolean isSubtraction() {
        return subtraction;
    }

    public void setSubtraction(boolean subtraction) {
        this.subtraction = subtraction;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }

    public boolean isDivision() {
        return division;
    }

    public void setDivision(boolean division) {
        this.division = division;
    }

    public boolean isMultiplication() {
        return multiplication;
    }

    public void setMultiplication(boolean multiplication) {
        this.multiplication = multiplication;
    }

    public String getTimeTraining() {
        return timeTraining;
    }

    public void setTimeTraining(String timeTraining) {
        this.timeTraining = timeTraining;
    }

    public int getLevelOfDifficulty() {
        return levelOfDifficulty;
    }

    public void setLevelOfDifficulty(int levelOfDifficulty) {
        this.levelOfDifficulty = levelOfDifficulty;
    }
}
