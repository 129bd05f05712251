/*
 * Runs the reverse quiz: a pronunciation is shown and the learner types the word. checkWord
 * lowercases the input and accepts it at once if, after trimming, it equals the expected word.
 * Otherwise a background task looks up the pronunciation of the typed word and accepts it when its
 * cleaned form equals that of the expected word, so a word that sounds the same also counts as
 * right. Network and JSON failures during that lookup end in an error toast, and the answer is
 * then not judged.
 */
package com.seldabex.pronunroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public class GuessWordActivity extends GuessActivity {
	private CheckHomonymWordTask checkHomonymWordTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userInput.setTypeface(phoneticFont);
		userInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Either the Enter key or the keyboard's Done action submits; returning true
		    	// consumes the event.
		    	if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		                || actionId == EditorInfo.IME_ACTION_DONE)  {
		    		checkWord();
		    		return true;
		    	}
		    	
		        return false;
		    }
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A check still running is dropped with its dialog; the typed answer is kept.
		if (checkHomonymWordTask != null) {
			checkHomonymWordTask.cancel(false);
			checkHomonymWordTask.progressDialog.dismiss();
		}
	}
	
	@Override
	protected void updateView() {
		title.setText("What word is /" + word.pronunciation + "/?");
	}
	
	@Override
	protected void checkWord() {
		// Locale.US keeps lowercasing the same on every device, whatever the device language.
		String answer = userInput.getText().toString().toLowerCase(Locale.US);
		
		if(isExactAnswer(answer)) {
			onRightAnswer();
		} else {
			checkHomonymWordTask = new CheckHomonymWordTask();
			checkHomonymWordTask.execute(answer);
		}
	}
	
	protected boolean isExactAnswer(String answer) {
		// Trimming applies only to this comparison; the homonym lookup gets the untrimmed text.
		if(answer.trim().equals(rightAnswer())) {
			return true;
		}
		return false;
	}
	
	@Override
	protected String rightAnswer() {
		return word.word;
	}
	
	@Override
	protected String longRightAnswer() {
		return rightAnswer(); 
	}
	
	@Override
	protected String getScoreName() {
		return "wordScore";
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and show or close the dialog;
	 * doInBackground does the lookup off that thread.
	 */
	private class CheckHomonymWordTask extends AsyncTask<String, Void, Word> {
		private ProgressDialog progressDialog;
		private CharSequence errorMsg = null;
		
		@Override
        protected void onPreExecute() {
        	progressDialog = ProgressDialog.show(GuessWordActivity.this, "", "Checking anwser. Please wait...", true);
        	progressDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
		
		@Override
		protected Word doInBackground(String... params) {
			Word anwserWord = new Word();
			
			anwserWord.word = params[0];
			
			try {
				pronunroidData.getPronunciation(anwserWord, true);
			} catch (IOException e) {
				// getMessage can be null for some IOExceptions, so the constant is compared.
				if("Too many requests".equals(e.getMessage())) {
					errorMsg = "Error looking up the pronunciation in Wordnick: too many requests. " +
							"Please, try after waiting for some time";
				} else {
					errorMsg = "Error connecting to Internet. " +
							"You need an Internet connection for getting pronunciations";
				}
			} catch (JSONException e) {
				errorMsg = "JSON error reading a pronunciation";
			}
			
			// Returned even after a failure; a non-null errorMsg tells onPostExecute to ignore it.
			return anwserWord;
		}
		
		@Override
		protected void onPostExecute(Word anwserWord) {
			progressDialog.dismiss();
			
			if(errorMsg != null) {
				MyToast.showErrorMessage(GuessWordActivity.this, errorMsg.toString());
			} else {
				// On a match the looked-up word replaces the current one, so rightAnswer and
				// longRightAnswer then return the word the learner typed.
				if(anwserWord.getCleanPronunciation().equals(word.getCleanPronunciation())) {
					word = anwserWord;
					onRightAnswer();
				} else {
					onWrongAnswer();
				}
			}
		}
	}
}
