/*
 * Realm-stored user state holding a newcomer flag and a score.
 */
package com.ixrorix.db.models;

import io.realm.RealmObject;

public class UserDbModel extends RealmObject {
    private boolean newcomer;
    private int score;

    /**
     * A new record counts as a newcomer with score zero until a setter changes either value.
     */
    public UserDbModel() {
        this.newcomer = true;
        this.score = 0;
    }

    public boolean isNewcomer() {
        return newcomer;
    }

    public void setNewcomer(boolean newcomer) {
        this.newcomer = newcomer;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
