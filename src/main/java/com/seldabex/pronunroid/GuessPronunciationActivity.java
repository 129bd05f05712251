/*
 * Pronunciation exercise where the title names a word and the user builds its pronunciation from
 * an on-screen keyboard of phonetic symbol buttons. The keyboard is a table filled row by row from
 * a symbol array chosen by display shape: 12×5 when the display is wider than tall, 7×7 otherwise.
 * It is rebuilt on a configuration change. Symbol buttons share the click handler with the base
 * class buttons. A symbol replaces the current input selection, and the delete symbol removes the
 * selection or the character before the caret.
 */
package com.seldabex.pronunroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GuessPronunciationActivity extends GuessActivity {
    public static final String[] ReceivedPronunciationPhoneticSymbols  = new String[]{"æ", "ʌ",
            "\u0251\ufffd?", "\u025c\ufffd?", "e", "ə", "◀", "i\ufffd?", "ɪ", "\u0254\ufffd?", "ɒ", "u\ufffd?", "ʊ", "", "əʊ", "aʊ", "aɪ", "eɪ", "ɔɪ", "ɪə", "eə", "ʊə",
            "p", "b", "t", "d", "k", "g", "tʃ", "dʒ", "f", "v", "θ", "ð", "s", "z", "ʃ", "ʒ", "x", "w", "l", "r", "m", "n", "ŋ", "j", "h", "", ""};
    /**
     * Seven entries per row, so ◀ ends the first row. The 21 + 28 = 49 entries fill the 7×7 grid,
     * and the three empty strings end the last row early.
     */
    public static final String[] phoneticSymbolsPortrait = new String[]{"æ", "ʌ",           "ɑ",    "ɜ",    "e", "ə", "◀", "i",    "ɪ", "ɔ",    "ɒ", "u",    "ʊ",    "ʊə",   "oʊ",       "aʊ",    "aɪ",    "eɪ",    "ɔɪ",    "ɪə",    "eə",
            "p", "b", "d", "t", "g", "k", "h", "dʒ", "tʃ", "f", "v", "θ", "ð", "j", "m", "n", "ŋ", "l", "r", "s", "z", "ʃ", "ʒ", "x", "w", "", "", ""};
    /**
     * ◀ at index 10 spans two columns, so the first row holds the eleven entries up to it; the
     * empty strings at the end add no buttons.
     */
    public static final String[] phoneticSymbolsLandscape = new String[]{"æ", "ʌ",           "ɑ",    "ɜ",    "e", "ə", "i",    "ɪ", "ɔ",    "ɒ", "◀", "u",    "ʊ",    "ʊə",   "oʊ",       "aʊ",    "aɪ",    "eɪ",    "ɔɪ",    "ɪə",    "eə",
            "p", "b", "d", "t", "g", "k", "h", "dʒ", "tʃ", "f", "v", "θ", "ð", "j", "m", "n", "ŋ", "l", "r", "s", "z", "ʃ", "ʒ", "x", "w", "", "", "", "", "", "", "", "", ""};

    /**
     * Used only to choose a button colour.
     */
    private static final Set<String> vowels = new HashSet<>(Arrays.asList(new String[]{
            "æ", "ʌ", "ɑ", "ɜ", "e", "ə", "i", "ɪ", "ɔ", "ɒ", "u", "ʊ"
    }));

    private static final Set<String> diphthongs = new HashSet<>(Arrays.asList(new String[]{
            "ʊə", "oʊ", "aʊ", "aɪ", "eɪ", "ɔɪ", "ɪə", "eə"
    }));

    private static String delChar = "◀";

    /**
     * Kept across rebuilds; it is null only before the first build.
     */
    private TableLayout buttonTable=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createButtonTable();
    }

    private void createButtonTable() {
        int numCols;
        int numRows;
        int k=0;
        int availWidth, availHeight;
        String[] symbols;

        TableRow tr;
        TableRow.LayoutParams trlp;

        Button b;

        LinearLayout buttonTableContainer = findViewById(R.id.buttonTable);
        // On a rebuild the old rows are removed and the table is detached, so the grids do not
        // stack in the container.
        if(buttonTable==null){
            buttonTable = new TableLayout(this);
        } else {
            buttonTable.removeAllViews();
            buttonTableContainer.removeView(buttonTable);
        }

        buttonTable.setPadding(3, 3, 3, 3);

        if (isOrientationLandscape()) {
            numCols=12;
            numRows=5;
            symbols=phoneticSymbolsLandscape;
        } else {
            numCols=7;
            numRows=7;
            symbols=phoneticSymbolsPortrait;
        }

        // One fixed cell size from resources; the font size is derived from its width.
        availWidth=getDimension(R.dimen.pronunciation_button_width);
        availHeight=getDimension(R.dimen.pronunciation_button_height);
        final int fontSize=getButtonFontSize(availWidth);

        for (int row = 0; row < numRows; row++) {
            tr = new TableRow(this);
            // k runs across rows, so each row continues the array where the previous one stopped,
            // and the loop ends once the array runs out.
            for (int col = 0; col < numCols && k<symbols.length; col++, k++) {
                String symbol = symbols[k];
                // An empty string uses a slot and a column but adds no view, so later buttons in
                // the same row shift left.
                if (symbol.equals(""))
                    continue;

                b = (Button) getLayoutInflater().inflate(R.layout.button_template, null);
                b.setText(symbol);
                b.setTypeface(phoneticFont);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                b.setOnClickListener(this);
                assignColor(b);

                tr.addView(b, availWidth, availHeight);
                // The margin is set after addView because the TableRow.LayoutParams only exist
                // once the button is in the row.
                giveMargin(b);

                // In landscape the delete key takes two cells, and the extra col++ keeps the row
                // at 12 columns. At col 10 it covers columns 10 and 11, and the row ends.
                if (symbol.equals(delChar)) {
                    if (isOrientationLandscape()) {
                        trlp = (TableRow.LayoutParams) b.getLayoutParams();
                        trlp.span = 2;
                        b.setLayoutParams(trlp);
                        col++;
                    }
                }
            }
            buttonTable.addView(tr);
        }
        buttonTableContainer.addView(buttonTable);
    }

    private void assignColor(Button b) {
        String symbol = b.getText().toString();
        // The delete key takes the vowel colour.
        if (isVowel(symbol) || symbol.equals(delChar)) {
            b.setBackgroundColor(getResources().getColor(R.color.vowelButon));
        } else if(isDiphthong(symbol)){
            b.setBackgroundColor(getResources().getColor(R.color.diphthonButton));
        } else {
            b.setBackgroundColor(getResources().getColor(R.color.consonantButton));
        }
    }

    private boolean isVowel(String symbol) {
        return vowels.contains(symbol);
    }

    private boolean isDiphthong(String symbol) {
        return diphthongs.contains(symbol);
    }

    private int getDimension(int resourceId) {
        return (int) getResources().getDimension(resourceId);
    }

    private void giveMargin(Button b) {
        TableRow.LayoutParams trlp =(TableRow.LayoutParams) b.getLayoutParams();
        int margin=getDimension(R.dimen.pronunciation_button_margin);
        trlp.setMargins(margin, margin, margin, margin);
        b.setLayoutParams(trlp);
    }

    private boolean isOrientationLandscape() {
        return getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation;
        // A square display gives ORIENTATION_SQUARE, which isOrientationLandscape treats like
        // portrait.
        if(display.getWidth() == display.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(display.getWidth() < display.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else{
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is rebuilt because the display shape may have changed the layout.
        createButtonTable();
    }

    @Override
    protected void updateView() {
        title.setText("Pronunciation for '" + word.word + "'?");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class has already handled these three; any other click comes from a symbol
        // button built in createButtonTable.
        if(v.getId()==R.id.okButton || v.getId()==R.id.buttonNewWord || v.getId()==R.id.buttonShowSolution) {
            return;
        }

        keyPressed((Button) v);
    }

    private void keyPressed(Button b) {
        int beginSelection;
        int endSelection;
        int min;
        int max;

        CharSequence symbol = b.getText();

        beginSelection = userInput.getSelectionStart();
        endSelection = userInput.getSelectionEnd();
        // The selection can run backward, so min and max put it in order; with no selection both
        // equal the caret.
        min = Math.min(beginSelection, endSelection);
        max = Math.max(beginSelection, endSelection);
        Editable edit = userInput.getText();

        if (symbol.equals(delChar)) {
            //If user written something
            if (edit.length() > 0 && (beginSelection != endSelection || min-1>=0)) {
                //Delete previous symbol, or the selection
                if (beginSelection == endSelection) {
                    // Removes one char, so a two-char symbol such as tʃ takes two presses.
                    edit.delete(beginSelection-1, beginSelection);
                } else {
                    edit.delete(min, max);
                }
            }
        } else {
           // Inserts the whole symbol in place of the selection. With the caret at 3 and no
           // selection, tʃ lands at positions 3 and 4.
           edit.replace(min, max, symbol, 0, symbol.length());
        }
    }

    @Override
    protected String rightAnswer() {
        // Compared with the input after it is lower-cased and trimmed.
        return word.getCleanPronunciation();
    }

    @Override
    protected String longRightAnswer() {
        // Shown when the solution is revealed or the word is skipped.
        return "/" + word.pronunciation + "/";
    }

    private int getButtonFontSize(int availWidth) {
        // For example, a width of 100 px gives 40 px text.
        return (int)(availWidth / 2.5f);
    }

    @Override
    protected String getScoreName() {
        // The same key the dashboard reads to show this exercise's score.
        return "pronunciationScore";
    }

}
