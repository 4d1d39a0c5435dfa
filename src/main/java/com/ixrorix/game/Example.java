/*
 * Holds one generated arithmetic problem as a Realm object: two operands, an operation code, the
 * correct result and three distractor values for a multiple-choice answer. Game starts from a
 * blank instance and fills it through the setters. The full constructor takes the same seven
 * values in field order.
 */
package com.ixrorix.game;

import io.realm.RealmObject;

public class Example extends RealmObject {

    /**
     * Action codes run 1 to 4 so Game can draw them with nextInt(1, 5).
     */
    public static final int SUBTRACTION_MATH_ACTION = 1;
    public static final int ADDITION_MATH_ACTION = 2;
    public static final int DIVISION_MATH_ACTION = 3;
    public static final int MULTIPLICATION_MATH_ACTION = 4;

    /**
     * For subtraction and division Game stores the larger operand first, so firstValue, the
     * operation and secondValue read as the problem in order. For example, drawing 30 and 70 gives
     * 70 - 30.
     */
    private int firstValue;
    private int secondValue;
    private int rightAnswer;
    /**
     * The three distractors. Game regenerates an example until these and rightAnswer are four
     * distinct values, and makeWrongAnswer turns negative results positive and 0 into 1.
     */
    private int firstWrongAnswer;
    private int secondWrongAnswer;
    private int thirdWrongAnswer;
    /**
     * One of the four codes above. The getter and setter do no range check, so any int can be
     * stored here.
     */
    private int mathAction;

    /**
     * Realm needs this no-arg constructor; the defaults give a 0 - 0 = 0 subtraction.
     */
    public Example() {
        this.firstValue = 0;
        this.secondValue = 0;
        this.rightAnswer = 0;
        this.firstWrongAnswer = 0;
        this.secondWrongAnswer = 0;
        this.thirdWrongAnswer = 0;
        this.mathAction = SUBTRACTION_MATH_ACTION;
    }

    /**
     * Arguments follow field order: operands, right answer, the three wrong answers, then the
     * action code.
     */
    public Example(int firstValue, int secondValue, int rightAnswer, int firstWrongAnswer, int secondWrongAnswer, int thirdWrongAnswer, int mathAction) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.rightAnswer = rightAnswer;
        this.firstWrongAnswer = firstWrongAnswer;
        this.secondWrongAnswer = secondWrongAnswer;
        this.thirdWrongAnswer = thirdWrongAnswer;
        this.mathAction = mathAction;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public int getFirstWrongAnswer() {
        return firstWrongAnswer;
    }

    public void setFirstWrongAnswer(int firstWrongAnswer) {
        this.firstWrongAnswer = firstWrongAnswer;
    }

    public int getSecondWrongAnswer() {
        return secondWrongAnswer;
    }

    public void setSecondWrongAnswer(int secondWrongAnswer) {
        this.secondWrongAnswer = secondWrongAnswer;
    }

    public int getThirdWrongAnswer() {
        return thirdWrongAnswer;
    }

    public void setThirdWrongAnswer(int thirdWrongAnswer) {
        this.thirdWrongAnswer = thirdWrongAnswer;
    }

    public int getMathAction() {
        return mathAction;
    }

    public void setMathAction(int mathAction) {
        this.mathAction = mathAction;
    }
}
