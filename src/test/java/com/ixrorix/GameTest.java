/*
 * Checks Game.makeExamples against settings stored in Realm. The helper opens the default Realm
 * into LocalDb.realm, writes the chosen operations and level into the single settings row inside a
 * transaction, and only then builds a new Game, so makeExamples reads the committed values. One
 * test samples 20 rounds per level for ranges, exact division, right answers and four distinct
 * choices; the other checks that only enabled operations appear.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.SettingsDbModel;
import com.ixrorix.game.Example;
import com.ixrorix.game.Game;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private static List<Example> examples(boolean subtraction, boolean addition, boolean division,
                                          boolean multiplication, int level) {
        Realm.init(RuntimeEnvironment.getApplication());
        LocalDb.realm = Realm.getDefaultInstance();
        LocalDb.realm.beginTransaction();
        SettingsDbModel settings = LocalDb.realm.where(SettingsDbModel.class).findFirst();
        // The row is reused when present, so repeated calls in one test update it instead of
        // adding rows.
        if (settings == null) {
            settings = LocalDb.realm.createObject(SettingsDbModel.class);
        }
        settings.setSubtraction(subtraction);
        settings.setAddition(addition);
        settings.setDivision(division);
        settings.setMultiplication(multiplication);
        settings.setLevelOfDifficulty(level);
        LocalDb.realm.commitTransaction();
        return new Game().makeExamples();
    }

    private static void assertWithin(int value, int low, int high) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    @Test
    public void examplesKeepToTheLevelsRangesWithWholeDivisionAndFourDistinctAnswers() {
        // Index 0 is only the lower bound for level 1; level n allows operands up to
        // operandRange[n], and factors and divisors up to a tenth of it, e.g. level 2 gives 200
        // and 20.
        int[] operandRange = {0, 100, 200, 500};
        for (int level = 1; level <= 3; level++) {
            int q = operandRange[level];
            int largest = 0;
            for (int round = 0; round < 20; round++) {
                List<Example> examples = examples(true, true, true, true, level);
                assertEquals(Game.EXAMPLES_COUNT, examples.size());
                for (Example e : examples) {
                    int a = e.getFirstValue();
                    int b = e.getSecondValue();
                    largest = Math.max(largest, Math.max(a, b));
                    switch (e.getMathAction()) {
                        case Example.SUBTRACTION_MATH_ACTION:
                            // Subtraction keeps the result positive: b runs from 1 to a - 1, which
                            // forces a to be at least 2.
                            assertWithin(b, 1, a - 1);
                            assertWithin(a, 2, q);
                            assertEquals(a - b, e.getRightAnswer());
                            break;
                        case Example.ADDITION_MATH_ACTION:
                            assertWithin(a, 1, q);
                            assertWithin(b, 1, q);
                            assertEquals(a + b, e.getRightAnswer());
                            break;
                        case Example.DIVISION_MATH_ACTION:
                            // Division uses whole factors: at level 1 the divisor is 2..10, the
                            // remainder 0 and the quotient above 1, so the dividend is at least 4.
                            assertWithin(b, 2, q / 10);
                            assertWithin(a, 4, q);
                            assertEquals(0, a % b);
                            assertEquals(a / b, e.getRightAnswer());
                            assertTrue(e.getRightAnswer() > 1);
                            break;
                        default:
                            assertEquals(Example.MULTIPLICATION_MATH_ACTION, e.getMathAction());
                            assertWithin(a, 2, q / 10);
                            assertWithin(b, 2, q / 10);
                            assertEquals(a * b, e.getRightAnswer());
                    }
                    // The right answer and the three wrong ones must all differ, so the set of the
                    // four has size 4.
                    assertEquals(4, new HashSet<>(Arrays.asList(e.getRightAnswer(), e.getFirstWrongAnswer(),
                            e.getSecondWrongAnswer(), e.getThirdWrongAnswer())).size());
                }
            }
            // Some operand must exceed the previous level's bound, e.g. go over 200 at level 3, so
            // each level widens the range.
            assertTrue(largest > operandRange[level - 1]);
        }
    }

    @Test
    public void onlyEnabledOperationsAppear() {
        HashSet<Integer> actions = new HashSet<>();
        for (Example e : examples(true, false, true, false, 2)) {
            actions.add(e.getMathAction());
        }
        // Equality with exactly these two actions also requires each to appear at least once in
        // the round.
        assertEquals(new HashSet<>(Arrays.asList(Example.SUBTRACTION_MATH_ACTION, Example.DIVISION_MATH_ACTION)), actions);
    }
}
