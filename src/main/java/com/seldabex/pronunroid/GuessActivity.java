/*
 * Base screen for the guessing exercises. It fetches a random word with its pronunciation in a
 * background task, takes a typed answer and scores it. Subclasses supply the score key, the
 * expected answer, its long form and how the word is shown, while this class does the comparing,
 * scoring and saving. Each word starts worth 1 point, and wrong attempts and showing the solution
 * lower that value. A right answer adds the remaining value to the stored total and fetches the
 * next word, while skipping a word adds -0.5 instead. The current word survives recreation through
 * the saved instance state.
 */
package com.seldabex.pronunroid;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public abstract class GuessActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String FONTS_CHARIS_SILR_TTF = "fonts/charissilr.ttf";
    /**
     * Value of each freshly fetched word before any penalty.
     */
    private static final float INITIAL_NEW_WORD_SCORE = 1;
    /**
     * Subtracted each time the solution is shown, with no floor.
     */
    private static final float SHOW_SOLUTION_PENALIZATION = 0.2f;
    private static final float NEW_WORD_PENALIZATION = 0.5f;
    /**
     * Subtracted for each wrong answer, but never pushes the word value below zero.
     */
    private static final float FAILED_ATTEMP_PENALIZATION = 0.1f;
    private static final String STATE_ALL_PRONUNCIATIONS = "all_pronunciations";
    private static final String STATE_PRONUNCIATIONS = "pronunciations";
    private static final String STATE_WORD = "word";
    private TextView scoreView;
    /**
     * What the current word will add to the total. It is reset to INITIAL_NEW_WORD_SCORE whenever
     * a new word arrives.
     */
    private float newScore;
    protected EditText userInput;
    protected Typeface phoneticFont;
    protected TextView title;
    protected PronunroidData pronunroidData;
    protected Word word = null;
    /**
     * Running total, loaded from and saved under getScoreName().
     */
    protected float score = 0;
    /**
     * Kept so that onDestroy can cancel a fetch that is still running.
     */
    private NewWordTask newWordTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pronunroidData = new PronunroidData(getApplicationContext());
        newScore = INITIAL_NEW_WORD_SCORE;
        setContentView(R.layout.guess);
        getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setElevation(0);

        title = findViewById(R.id.title);
        userInput = findViewById(R.id.inputWord);
        scoreView = findViewById(R.id.score);
        // Phonetic symbols are drawn with this asset font in both the title and the input box.
        phoneticFont = Typeface.createFromAsset(getAssets(), FONTS_CHARIS_SILR_TTF);
        title.setTypeface(phoneticFont);
        userInput.setTypeface(phoneticFont);
        // Puts the caret after any existing text.
        userInput.setSelection(userInput.getText().length(), userInput.getText().length());

        // Loaded before the first fetch, so the stored total shows while the word value already
        // reads 1.
        score = pronunroidData.getScore(getScoreName());
        updateScore();

        addButtonListeners();

        // A fresh start fetches a word. A recreated activity reuses the saved word instead of
        // fetching a new one, and fetches one if none was saved.
        if(savedInstanceState == null || savedInstanceState.getString(STATE_WORD) == null) {
            newWord();
        } else {
            restoreState(savedInstanceState);
            updateView();
        }
    }

    /**
     * Restore the state of the activity after it is recreated
     * @param savedInstanceState
     */
    protected void restoreState(Bundle savedInstanceState) {
        restoreSavedWord(savedInstanceState);
    }

    private void restoreSavedWord(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        word = new Word();
        // Only the three fields that onSaveInstanceState writes are restored; any other Word field
        // keeps its default.
        word.allPronunciations = savedInstanceState.getString(STATE_ALL_PRONUNCIATIONS);
        word.pronunciation = savedInstanceState.getString(STATE_PRONUNCIATIONS);
        word.word = savedInstanceState.getString(STATE_WORD);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first word arrives nothing is saved, so a recreated activity fetches a word.
        if (word == null) {
            return;
        }
        outState.putString(STATE_ALL_PRONUNCIATIONS, word.allPronunciations);
        outState.putString(STATE_PRONUNCIATIONS, word.pronunciation);
        outState.putString(STATE_WORD, word.word);
    }

    private void addButtonListeners() {
        Button okBtn = findViewById(R.id.okButton);
        okBtn.setOnClickListener(this);
        Button newwordBtn = findViewById(R.id.buttonNewWord);
        newwordBtn.setOnClickListener(this);
        Button showSolutionBtn = findViewById(R.id.buttonShowSolution);
        showSolutionBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.okButton:
                handleOkButton();
                break;
            case R.id.buttonNewWord:
                handleNewWord();
                break;
            case R.id.buttonShowSolution:
                handleShowSolution();
                break;
        }
    }

    private void handleShowSolution() {
        // The solution is shown without fetching a new word, so the user can still answer for the
        // reduced value.
        MyToast.showInfoMessage(this, longRightAnswer());
        penalizeShowSolution();
        updateScore();
    }

    private void handleOkButton() {
        checkWord();
        updateScore();
    }

    private void penalizeShowSolution() {
        // Unlike a wrong attempt, this has no floor: starting from 1, six uses give 1 - 1.2 =
        // -0.2.
        newScore-=SHOW_SOLUTION_PENALIZATION;
        updateScore();
    }

    private void handleNewWord() {
        penalizeNewWord();

        newWord();
    }

    private void penalizeNewWord() {
        // This is an assignment, not a subtraction: whatever the word was still worth, skipping it
        // adds exactly -0.5 to the total through saveScore.
        newScore = -NEW_WORD_PENALIZATION;
        updateScore();
        saveScore();
        MyToast.showErrorMessage(this, "It was " + longRightAnswer() + ".\nScore: " + formatDecimal(newScore));
    }

    protected void newWord() {
        // A new task is created each time because an AsyncTask can be executed only once.
        newWordTask = new NewWordTask();
        newWordTask.execute();
    }

    /**
     * A fetch still running belongs to this instance: it is cancelled and its dialog closed, and a
     * recreated activity fetches its own word.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newWordTask != null) {
            // cancel(false) lets doInBackground finish but stops onPostExecute from running, so
            // the result neither updates nor finishes the destroyed activity.
            newWordTask.cancel(false);
            // A task that was still running will not reach onPostExecute to close its dialog.
            newWordTask.progressDialog.dismiss();
        }
    }

    protected void checkWord() {
        // Lower-cased with a fixed locale so the result does not depend on the device language;
        // isRightAnswer also trims it.
        String user = userInput.getText().toString().toLowerCase(Locale.US);
        if (isRightAnswer(user)) {
            onRightAnswer();
        } else {
            onWrongAnswer();
        }
    }

    protected void onRightAnswer() {
        // Adds what the word is still worth; for example, two wrong attempts leave 1 - 0.1 - 0.1 =
        // 0.8.
        saveScore();
        MyToast.showCorrectMessage(this, longRightAnswer() + ", right!\nScore: " + formatDecimal(newScore));
        newWord();
    }

    protected void onWrongAnswer() {
        MyToast.showErrorMessage(this, "Wrong. Try again!");
        decreaseNewScore(FAILED_ATTEMP_PENALIZATION);
    }

    protected void saveScore() {
        score += newScore;
        pronunroidData.setScore(getScoreName(), score);
    }

    private void decreaseNewScore(float d) {
        // A penalty that would go below zero sets the value to zero, or leaves it alone if it is
        // already negative. For example, 0.05 becomes 0, -0.2 stays -0.2, and 0.5 becomes 0.4.
        if(newScore - d < 0) {
            newScore = Math.min(newScore, 0);
        } else {
            newScore -= d;
        }
        updateScore();
    }

    private void updateScore() {
        scoreView.setText("SCORE\r\nWord: " + formatDecimal(newScore) + "\r\nTotal: " + formatDecimal(score));
    }

    private float formatDecimal(float val) {
        // Rounds to hundredths for display; for example, 0.79999995 * 100 rounds to 80, giving
        // 0.8.
        int aux = Math.round(val * 100f);
        return aux/100f;
    }

    private class NewWordTask extends AsyncTask<Void, Void, Word> {
        /**
         * Set in doInBackground and read in onPostExecute; a non-null value means the fetch
         * failed.
         */
        CharSequence errorMsg=null;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is closed in onPostExecute, or by onDestroy when the task is cancelled.
            progressDialog = ProgressDialog.show(GuessActivity.this, "", "Reading pronunciation. Please wait...", true);
            // Reposition the progress dialog window
            progressDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        @Override
        protected Word doInBackground(Void... params) {
            try {
                // Runs off the main thread, and network or JSON failures become a message instead
                // of a word.
                return pronunroidData.getRandomWordWithPronunciation();
            } catch (IOException e) {
                errorMsg = "Error connecting to Internet. You need an Internet connection for getting pronunciations";
            } catch (JSONException e) {
                errorMsg = "JSON error reading a pronunciation";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Word newWord) {
            progressDialog.dismiss();
            if (errorMsg==null) {
                // The word is replaced only here on the main thread, after a successful fetch.
                word = newWord;
                userInput.setText("");
                resetScore();
                updateView();
            } else {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                // With no word the screen has nothing to ask, so it closes after the toast.
                finish();
            }
        }
    }

    protected boolean isRightAnswer(String user) {
        // The comparison is exact after trimming, so the subclass answer must be lower case for a
        // match.
        return user.trim().equals(rightAnswer());
    }

    protected void resetScore() {
        newScore = INITIAL_NEW_WORD_SCORE;
        updateScore();
    }

    /**
     * Key under which the total is loaded and saved through PronunroidData.
     */
    protected abstract String getScoreName();
    protected abstract String longRightAnswer();
    protected abstract void updateView();
    protected abstract String rightAnswer();
}
