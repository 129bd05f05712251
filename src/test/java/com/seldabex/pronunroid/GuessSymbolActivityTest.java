/*
 * Tests the symbol game through its on-screen keyboard. A right symbol adds 1 to
 * phoneticSymbolScore, and wrong tries, shown solutions and skipped words cut the word's value or
 * the total. Keys insert or delete at the cursor. The keyboard has a set shape in portrait and in
 * landscape, and recreating the screen keeps its example. The static helpers take a
 * GuessPronunciationActivity, and key and typeOnKeyboard are package-visible.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuessSymbolActivityTest {

    @Test
    public void theRightSymbolTypedOnTheKeyboardAddsTheWordsValue() {
        GuessSymbolActivity activity = Robolectric.buildActivity(GuessSymbolActivity.class).setup().get();
        assertTrue(title(activity).startsWith("Common symbol in '"));
        String symbol = activity.wordExample.phoneticSymbol;
        typeOnKeyboard(activity, symbol);
        activity.findViewById(R.id.okButton).performClick();

        assertEquals(1f, storedTotal(), 0.001f);
        // The toast view holds an indicator mark and a text with the symbol and the new total.
        assertToast("✓", "/" + symbol + "/, right!\nScore: 1.0");
        // A right answer clears the input field.
        assertEquals("", input(activity).getText().toString());
    }

    @Test
    public void wrongTriesSolutionsAndNewWordsCostTheirPenalties() {
        // The word's value starts at 1.0. A wrong try takes 0.1 off (0.9), and showing the
        // solution takes 0.2 off (0.7).
        GuessSymbolActivity activity = Robolectric.buildActivity(GuessSymbolActivity.class).setup().get();
        String symbol = activity.wordExample.phoneticSymbol;
        // Types "b" when the answer is "p" and "p" otherwise, so the guess is always wrong.
        typeOnKeyboard(activity, symbol.equals("p") ? "b" : "p");
        activity.findViewById(R.id.okButton).performClick();
        assertToast("X", "Wrong. Try again!");
        assertTrue(score(activity).contains("Word: 0.9"));

        activity.findViewById(R.id.buttonShowSolution).performClick();
        assertToast("!", "/" + symbol + "/");
        assertTrue(score(activity).contains("Word: 0.7"));

        // Ten more wrong tries would take 1.0 off 0.7. Reading 0.0 afterwards shows that the value
        // stops at zero.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.okButton).performClick();
        }
        assertTrue(score(activity).contains("Word: 0.0"));

        // Skipping the word takes 0.5 off the stored total (0 to -0.5) and resets the word's value
        // to 1.0.
        activity.findViewById(R.id.buttonNewWord).performClick();
        assertToast("X", "It was /" + symbol + "/.\nScore: -0.5");
        assertEquals(-0.5f, storedTotal(), 0.001f);
        assertTrue(score(activity).contains("Word: 1.0"));
    }

    @Test
    public void keysTypeAtTheCursorOrOverTheSelectionAndDeleteBeforeTheCursor() {
        GuessSymbolActivity activity = Robolectric.buildActivity(GuessSymbolActivity.class).setup().get();
        EditText input = input(activity);
        // Worked steps: "p" then "t" give "pt"; with the cursor at 1, "ɪ" gives "pɪt"; the
        // selection 0 to 2 replaced by "aɪ" gives "aɪt".
        typeOnKeyboard(activity, "p");
        typeOnKeyboard(activity, "t");
        input.setSelection(1);
        typeOnKeyboard(activity, "ɪ");
        assertEquals("pɪt", input.getText().toString());

        input.setSelection(0, 2);
        typeOnKeyboard(activity, "aɪ");
        assertEquals("aɪt", input.getText().toString());

        // The delete key removes the character before the cursor, so the "a" at 0 goes. At
        // position 0 there is nothing before the cursor, and the text stays the same.
        input.setSelection(1);
        typeOnKeyboard(activity, "◀");
        assertEquals("ɪt", input.getText().toString());

        input.setSelection(0);
        typeOnKeyboard(activity, "◀");
        assertEquals("ɪt", input.getText().toString());
    }

    @Test
    public void portraitKeyboardHasSevenRowsOfSevenKeysInTheirColours() {
        GuessSymbolActivity activity = Robolectric.buildActivity(GuessSymbolActivity.class).setup().get();
        TableLayout table = keyboard(activity);
        // Six full rows of seven keys and a last row of four make 46 keys.
        assertEquals(7, table.getChildCount());
        for (int row = 0; row < 6; row++) {
            assertEquals(7, ((TableRow) table.getChildAt(row)).getChildCount());
        }
        assertEquals(4, ((TableRow) table.getChildAt(6)).getChildCount());

        assertEquals(color(R.color.vowelButon), background(key(activity, "æ")));
        // The delete key shares the vowel colour.
        assertEquals(color(R.color.vowelButon), background(key(activity, "◀")));
        assertEquals(color(R.color.diphthonButton), background(key(activity, "oʊ")));
        assertEquals(color(R.color.consonantButton), background(key(activity, "tʃ")));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeKeyboardHasTwelveColumnsWithATwoColumnDeleteKey() {
        GuessSymbolActivity activity = Robolectric.buildActivity(GuessSymbolActivity.class).setup().get();
        TableLayout table = keyboard(activity);
        assertEquals(5, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        // Eleven keys, with the delete key spanning two columns, fill twelve columns, the same
        // width as rows 1 and 2.
        assertEquals(11, first.getChildCount());
        assertEquals("◀", ((Button) first.getChildAt(10)).getText().toString());
        assertEquals(2, ((TableRow.LayoutParams) first.getChildAt(10).getLayoutParams()).span);
        for (int row = 1; row < 3; row++) {
            assertEquals(12, ((TableRow) table.getChildAt(row)).getChildCount());
        }
    }

    @Test
    public void aRecreatedScreenKeepsItsExample() {
        ActivityController<GuessSymbolActivity> controller = Robolectric.buildActivity(GuessSymbolActivity.class).setup();
        PhoneticSymbolExample example = controller.get().wordExample;
        String title = title(controller.get());

        // Recreating the screen, as on rotation, must bring back the same example and title.
        controller.recreate();
        assertEquals(example.phoneticSymbol, controller.get().wordExample.phoneticSymbol);
        assertEquals(title, title(controller.get()));
    }

    static void typeOnKeyboard(GuessPronunciationActivity activity, String symbol) {
        key(activity, symbol).performClick();
    }

    /**
     * Scans every row and returns the first key whose text equals symbol exactly, so "a" does not
     * match the "aɪ" key. It fails the test if no key matches.
     */
    static Button key(GuessPronunciationActivity activity, String symbol) {
        TableLayout table = keyboard(activity);
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) table.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button key = (Button) keys.getChildAt(i);
                if (key.getText().toString().equals(symbol)) {
                    return key;
                }
            }
        }
        throw new AssertionError("No key " + symbol);
    }

    private static TableLayout keyboard(GuessPronunciationActivity activity) {
        ViewGroup container = activity.findViewById(R.id.buttonTable);
        // The keyboard is built as the only child of this container, so a second child would mean
        // an extra table.
        assertEquals(1, container.getChildCount());
        return (TableLayout) container.getChildAt(0);
    }

    private static void assertToast(String indicator, String text) {
        View view = ShadowToast.getLatestToast().getView();
        assertNotNull(view);
        assertEquals(indicator, ((TextView) view.findViewById(R.id.indicator)).getText().toString());
        assertEquals(text, ((TextView) view.findViewById(R.id.toastText)).getText().toString());
    }

    /**
     * The cast requires the key's background to be a plain ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static float storedTotal() {
        return new PronunroidData(RuntimeEnvironment.getApplication()).getScore("phoneticSymbolScore");
    }

    private static String title(GuessActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static String score(GuessActivity activity) {
        return ((TextView) activity.findViewById(R.id.score)).getText().toString();
    }

    private static EditText input(GuessActivity activity) {
        return activity.findViewById(R.id.inputWord);
    }
}
