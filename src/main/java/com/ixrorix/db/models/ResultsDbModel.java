/*
 * Realm-stored record of one result: its answers list, its time and date strings and its count of
 * correct answers, read and written through plain getters and setters.
 */
package com.ixrorix.db.models;

import com.ixrorix.game.Answer;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ResultsDbModel extends RealmObject {
    private RealmList<Answer> answers;
    private String time;
    private int countRight;
    private String date;

    /**
     * Starts with an empty answer list, empty strings and zero, so a new record holds no nulls
     * until a setter puts one in.
     */
    public ResultsDbModel() {
        this.answers = new RealmList<>();
        this.time = "";
        this.countRight = 0;
        this.date = "";
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public RealmList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(RealmList<Answer> answers) {
        this.answers = answers;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCountRight() {
        return countRight;
    }

    public void setCountRight(int countRight) {
        this.countRight = countRight;
    }
}
