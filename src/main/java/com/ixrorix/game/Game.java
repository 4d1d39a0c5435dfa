/*
 * Builds a round of arithmetic problems from the difficulty level and the enabled operations
 * stored in the Realm settings record. makeExamples reads the level into two range fields. For
 * each problem it draws an enabled operation, generates operands with makeValue and distractors
 * with makeWrongAnswer, and repeats until checkDifferentAnswers finds four distinct choices. The
 * range fields are instance state shared by these helpers, so makeExamples must set them before
 * the helpers give meaningful values.
 */
package com.ixrorix.game;

import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.SettingsDbModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class Game {

    /**
     * Number of problems each makeExamples call builds. It is static and not final, so assigning
     * it changes the count for every later call on any instance.
     */
    public static int EXAMPLES_COUNT = 30;
    /**
     * rangeForRandomQ caps operand size and rangeForRandomA bounds how far distractors move from
     * the right answer. Both keep their previous values, 0 at first, when the stored level matches
     * none of the three constants.
     */
    private int rangeForRandomQ = 0;
    private int rangeForRandomA = 0;

    public ArrayList<Example> makeExamples() {

        // Takes the first settings row. Easy gives operands up to 100 with distractor spread 10,
        // medium 200 with 7, and hard 500 with 5, so harder levels use bigger numbers but a
        // smaller distractor spread.
        SettingsDbModel settings = LocalDb.realm.where(SettingsDbModel.class).findFirst();
        if (settings != null) {
            if (settings.getLevelOfDifficulty() == SettingsDbModel.EASY_LEVEL) {
                rangeForRandomQ = 100;
                rangeForRandomA = 10;
            } else if (settings.getLevelOfDifficulty() == SettingsDbModel.MEDIUM_LEVEL) {
                rangeForRandomQ = 200;
                rangeForRandomA = 7;
            } else if (settings.getLevelOfDifficulty() == SettingsDbModel.HARD_LEVEL) {
                rangeForRandomQ = 500;
                rangeForRandomA = 5;
            }
        }

        ArrayList<Example> examples = new ArrayList<>();

        for (int i = 0; i < EXAMPLES_COUNT; i++) {

            Example example;
            boolean isGenerationFinished;
            int firstValue, secondValue, rightAnswer, firstWrongAnswer, secondWrongAnswer, thirdWrongAnswer, mathAction;

            do {
                // Draws a code from 1 to 4. checkChosenAction turns it into 0 when that operation
                // is switched off in settings, and the loop then draws again, so at least one
                // operation must be enabled for the loop to end.
                mathAction = ThreadLocalRandom.current().nextInt(1, 5);
                switch (mathAction) {
                    case Example.SUBTRACTION_MATH_ACTION:
                        mathAction = checkChosenAction(Example.SUBTRACTION_MATH_ACTION, settings.isSubtraction());
                        break;
                    case Example.ADDITION_MATH_ACTION:
                        mathAction = checkChosenAction(Example.ADDITION_MATH_ACTION, settings.isAddition());
                        break;
                    case Example.DIVISION_MATH_ACTION:
                        mathAction = checkChosenAction(Example.DIVISION_MATH_ACTION, settings.isDivision());
                        break;
                    case Example.MULTIPLICATION_MATH_ACTION:
                        mathAction = checkChosenAction(Example.MULTIPLICATION_MATH_ACTION, settings.isMultiplication());
                        break;
                }
            } while (mathAction == 0);

            example = new Example();

            // These locals need a value here because the switch below has no default branch, and
            // Java requires them to be definitely assigned before checkDifferentAnswers reads
            // them.
            rightAnswer = 0;
            firstValue = 0;
            secondValue = 0;
            firstWrongAnswer = 0;
            secondWrongAnswer = 0;
            thirdWrongAnswer = 0;

            // Regenerates the whole problem, operands included, whenever any two of the four
            // answer values coincide, for example when a tens multiplier of 0 reproduces the right
            // answer.
            do {

                switch (mathAction) {
                    case Example.SUBTRACTION_MATH_ACTION:

                        // Equal operands are redrawn so the difference is at least 1.
                        do {
                            firstValue = makeValue(1);
                            secondValue = makeValue(1);
                        } while (firstValue == secondValue);

                        // Uses rightAnswer as a temporary to swap the operands so the larger comes
                        // first. Drawing 30 and 70 therefore gives 70 - 30 = 40.
                        if (firstValue < secondValue) {
                            rightAnswer = firstValue;
                            firstValue = secondValue;
                            secondValue = rightAnswer;
                        }
                        rightAnswer = firstValue - secondValue;

                        firstWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        secondWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        thirdWrongAnswer = makeWrongAnswer(rightAnswer, false);

                        break;
                    case Example.ADDITION_MATH_ACTION:
                        // Both addends run from 1 to rangeForRandomQ, so on easy a sum can reach
                        // 200.
                        firstValue = makeValue(1);
                        secondValue = makeValue(1);
                        rightAnswer = firstValue + secondValue;

                        firstWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        secondWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        thirdWrongAnswer = makeWrongAnswer(rightAnswer, false);

                        break;
                    case Example.DIVISION_MATH_ACTION:
                        // The inner loop draws a dividend from 2 to rangeForRandomQ and a divisor
                        // from 2 to a tenth of it, puts the larger first, and repeats until the
                        // division is exact. The outer loop then rejects equal operands, which
                        // would give 1. On easy, 84 and 7 pass and give 12.
                        do {
                            do {
                                firstValue = makeValue(2);
                                secondValue = makeValue(3);

                                if (firstValue < secondValue) {
                                    rightAnswer = firstValue;
                                    firstValue = secondValue;
                                    secondValue = rightAnswer;
                                }
                            } while (firstValue % secondValue != 0);
                        } while (firstValue == secondValue);

                        rightAnswer = firstValue / secondValue;

                        firstWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        secondWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        thirdWrongAnswer = makeWrongAnswer(rightAnswer, false);

                        break;
                    case Example.MULTIPLICATION_MATH_ACTION:
                        // Both factors come from 2 to rangeForRandomQ / 10, so easy products lie
                        // between 4 and 100 and hard ones reach 2500.
                        firstValue = makeValue(3);
                        secondValue = makeValue(3);

                        rightAnswer = firstValue * secondValue;

                        firstWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        secondWrongAnswer = makeWrongAnswer(rightAnswer, true);
                        thirdWrongAnswer = makeWrongAnswer(rightAnswer, false);

                        break;
                }

                isGenerationFinished = checkDifferentAnswers(rightAnswer, firstWrongAnswer, secondWrongAnswer, thirdWrongAnswer);

            } while (!isGenerationFinished);

            example.setFirstValue(firstValue);
            example.setSecondValue(secondValue);
            example.setMathAction(mathAction);
            example.setRightAnswer(rightAnswer);
            example.setFirstWrongAnswer(firstWrongAnswer);
            example.setSecondWrongAnswer(secondWrongAnswer);
            example.setThirdWrongAnswer(thirdWrongAnswer);

            examples.add(example);
        }

        return examples;
    }

    /**
     * Reports whether the four values are pairwise distinct by comparing each pair once, six
     * comparisons in all. intValue() compares the numbers rather than the Integer objects, which
     * matters for values outside the small boxed-value cache.
     */
    private boolean checkDifferentAnswers(int rightAnswer, int wrongAnswer1, int wrongAnswer2, int wrongAnswer3) {
        boolean isDifferent = true;
        List<Integer> answers = new ArrayList<Integer>();
        answers.add(rightAnswer);
        answers.add(wrongAnswer1);
        answers.add(wrongAnswer2);
        answers.add(wrongAnswer3);

        // The label lets the first match leave both loops at once, since one duplicate already
        // decides the result.
        mainLoop:
        for (int i = 0; i < answers.size(); i++) {
            for (int j = (i + 1); j < answers.size(); j++) {
                if (answers.get(i).intValue() == answers.get(j).intValue()) {
                    isDifferent = false;
                    break mainLoop;
                }
            }
        }

        return isDifferent;
    }

    // Offsets the right answer either by a random number of tens or by a random amount
    private int makeWrongAnswer(int rightAnswer, boolean isTens) {
        int wrongAnswer;

        if (isTens) {
            // For rightAnswer 40 on easy, (-40 + 1) / 10 truncates to -3, so the multiplier runs
            // from -3 to 10 and the result from 10 to 140. A multiplier of 0 returns 40 itself,
            // which checkDifferentAnswers then rejects.
            int multiplier = ThreadLocalRandom.current().nextInt((-rightAnswer + 1) / 10, (rangeForRandomA) + 1);
            wrongAnswer = rightAnswer + (multiplier * 10);
        } else {
            // The offset runs from -rightAnswer + 3 to rangeForRandomA + rightAnswer, so for 40 on
            // easy the result lies between 3 and 90.
            wrongAnswer = rightAnswer + ThreadLocalRandom.current().nextInt(-rightAnswer + 3, (rangeForRandomA + rightAnswer) + 1);
        }

        // Negative results are mirrored and 0 becomes 1, so no distractor is below 1. This can
        // make it collide with another value, which the caller's distinctness check catches.
        if (wrongAnswer < 0) {
            wrongAnswer *= -1;
        } else if (wrongAnswer == 0) {
            wrongAnswer++;
        }

        return wrongAnswer;
    }

    /**
     * Draws an operand from a range chosen by code: 1 gives 1 to rangeForRandomQ, 2 gives 2 to
     * rangeForRandomQ, and 3 gives 2 to a tenth of it (2 to 10 on easy). Any other code returns 0.
     * nextInt throws IllegalArgumentException when the upper bound is not above the lower one, so
     * the range fields must be set first.
     */
    private int makeValue(int possibleValuesDifficulty) {
        switch (possibleValuesDifficulty) {
            case 1:
                return ThreadLocalRandom.current().nextInt(1, rangeForRandomQ + 1);
            case 2:
                return ThreadLocalRandom.current().nextInt(2, rangeForRandomQ + 1);
            case 3:
                return ThreadLocalRandom.current().nextInt(2, (rangeForRandomQ / 10) + 1);
        }
        return 0;
    }

    /**
     * Maps a disabled operation to 0, which no action code uses, so the caller can treat 0 as a
     * signal to draw again.
     */
    private int checkChosenAction(int action, boolean status) {
        if (status) {
            return action;
        }
        return 0;
    }
}
