/*
 * Realm record of one answered problem: the Example shown, whether the reply was right, and the
 * value the player picked.
 */
package com.ixrorix.game;

import io.realm.RealmObject;

public class Answer extends RealmObject {

    private Example example;
    private boolean right;
    private int chosenValue;

    /**
     * Realm needs a no-arg constructor; this one pairs a blank Example with a wrong answer of 0.
     */
    public Answer() {
        this.example = new Example();
        this.right = false;
        this.chosenValue = 0;
    }

    public Answer(Example example, boolean right, int chosenNumber) {
        this.example = example;
        this.right = right;
        this.chosenValue = chosenNumber;
    }

    public Example getExample() {
        return example;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public int getChosenValue() {
        return chosenValue;
    }
}
