/*
 * Shows the app's start screen, where five buttons and five matching large-letter views all go
 * through one click handler that opens a practice, lookup or help screen. Three labels show the
 * stored scores of the practice screens. On create it compares the stored version code with the
 * installed one, so that a message appears once after an upgrade. onResume refills the score
 * labels, so a score changed in a practice screen shows on return. Help is the only target that
 * first shows a progress dialog, and onResume closes it.
 */
package com.seldabex.pronunroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only by a Help click; onResume dismisses it when it is set.
     */
    public ProgressDialog progressDialog=null;
    private PronunroidData pronunroidData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        // Used by isFirstRun to read and write the last version code shown.
        pronunroidData = new PronunroidData(getApplicationContext());

        // isFirstRun stores the current version code as a side effect, so the message appears only
        // on the first create after the installed version code rises.
        showNewVersionMessage();

        Button buttonSymbolGuess = findViewById(R.id.buttonGuessSymbol);
        buttonSymbolGuess.setOnClickListener(this);

        Button buttonPronunciationGuess = findViewById(R.id.buttonGuessPronunciation);
        buttonPronunciationGuess.setOnClickListener(this);

        Button buttonWordGuess = findViewById(R.id.buttonGuessWord);
        buttonWordGuess.setOnClickListener(this);

        Button buttonLookupWord = findViewById(R.id.buttonLookUpWord);
        buttonLookupWord.setOnClickListener(this);

        Button buttonHelp = findViewById(R.id.buttonHelp);
        buttonHelp.setOnClickListener(this);

        //Large letter activators
        TextView BigLetterGuessSymbol = findViewById(R.id.BigLetterGuessSymbol);
        // Each large letter leads to the same screen as its button in onClick.
        BigLetterGuessSymbol.setOnClickListener(this);

        TextView BigLetterGuessPronunciation = findViewById(R.id.BigLetterGuessPronunciation);
        BigLetterGuessPronunciation.setOnClickListener(this);

        TextView BigLetterGuessWord = findViewById(R.id.BigLetterGuessWord);
        BigLetterGuessWord.setOnClickListener(this);

        TextView BigLetterLookUpWord = findViewById(R.id.BigLetterLookUpWord);
        BigLetterLookUpWord.setOnClickListener(this);

        TextView BigLetterHelp = findViewById(R.id.BigLetterHelp);
        BigLetterHelp.setOnClickListener(this);

        // onResume, which also runs right after onCreate, fills the labels again.
        showScore();

        // remove the action bar elevation
        getSupportActionBar().setElevation(0);
    }

    private void showNewVersionMessage() {

        if (isFirstRun()){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.new_version_msg);
            // Not cancelable, so the message can be closed only through Ok.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Compares last version code saved in preferences with current version code.
     * Saves the current version code in preferences.
     * @return True if last version code is lower to current version code. False otherwise.
     */
    private boolean isFirstRun() {
        Context context = getApplicationContext();

        // Read before the current code is saved, so the comparison uses the value stored by an
        // earlier run.
        int lastVersion = pronunroidData.getLastVersionCodeShown();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersion = packageInfo.versionCode;

            // Saved whether or not the message is shown, so later calls in the same version return
            // false. For example, stored 22 and installed 23 gives true once, then 23 against 23
            // gives false.
            pronunroidData.saveLastVersionCodeShown(currentVersion);

            if (lastVersion < currentVersion) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        // Reached when the codes are equal, when the stored one is higher, or when the package
        // lookup fails.
        return false;
    }

    private void showScore() {
        // Reads through a new PronunroidData on the activity context, not through the field.
        PronunroidData pronunroidData = new PronunroidData(this);

        // These keys must match the names the guess screens save under, such as pronunciationScore
        // in GuessPronunciationActivity.getScoreName.
        float phoneticSymbolScore = pronunroidData.getScore("phoneticSymbolScore");

        TextView phoneticSymbolScoreTextView = findViewById(R.id.phoneticSymbolScore);
        phoneticSymbolScoreTextView.setText("Score: " + pronunroidData.formatDecimal(phoneticSymbolScore));


        float pronunciationScore = pronunroidData.getScore("pronunciationScore");

        TextView pronunciationScoreTextView = findViewById(R.id.pronunciationScore);
        pronunciationScoreTextView.setText("Score: " + pronunroidData.formatDecimal(pronunciationScore));

        float wordScore = pronunroidData.getScore("wordScore");

        TextView wordScoreTextView = findViewById(R.id.wordScore);
        wordScoreTextView.setText("Score: " + pronunroidData.formatDecimal(wordScore));

    }

    @Override
    public void onClick(View v) {
        Class<?> theClass = null;

        switch (v.getId()){
            case R.id.buttonGuessSymbol:
            case R.id.BigLetterGuessSymbol:
                theClass = GuessSymbolActivity.class;
                break;
            case R.id.buttonGuessPronunciation:
            case R.id.BigLetterGuessPronunciation:
                theClass = GuessPronunciationActivity.class;
                break;
            case R.id.buttonGuessWord:
            case R.id.BigLetterGuessWord:
                theClass = GuessWordActivity.class;
                break;
            case R.id.buttonLookUpWord:
            case R.id.BigLetterLookUpWord:
                theClass = LookUpWordActivity.class;
                break;
            case R.id.buttonHelp:
            case R.id.BigLetterHelp:
                // Only Help shows a loading dialog before starting. The dialog stays up until
                // onResume dismisses it when the user returns here.
                showProgressDialog();
                theClass = HelpActivity.class;
                break;
        }

        Intent i = new Intent(getApplicationContext(), theClass);
        startActivity(i);
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(DashboardActivity.this, "", "Loading. Please wait...", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the Help loading dialog when the user comes back.
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        // Picks up score changes a guess screen saved while it was in front.
        showScore();
    }
}
