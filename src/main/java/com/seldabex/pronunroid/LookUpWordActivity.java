/*
 * Lets the user type a word, fetch its pronunciations in the background, list them, and hear the
 * typed text spoken. searchPronunciation lowercases the input and starts GetPronunciationTask. If
 * the lookup returns "[not found]", the task starts a second lookup with the first letter
 * capitalised, and only the last lookup closes the shared progress dialog and fills the list
 * through PronunciationsAdapter. Text-to-speech is prepared in steps: a check intent for voice
 * data, then onActivityResult creates the engine or offers an install, then onInit selects US
 * English.
 */
package com.seldabex.pronunroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class LookUpWordActivity extends AppCompatActivity  implements View.OnClickListener, TextToSpeech.OnInitListener {
	private PronunroidData pronunroidData;
	EditText userInput;
	/**
	 * Set by the task just before updateView, which needs it to be non-null.
	 */
	private String[] pronunciations = null;
	/**
	 * Kept so the Clear button can empty the list; stays null until the first search finishes.
	 */
	ArrayAdapter<String> adapter = null;
	/**
	 * Shared by chained lookups: the first task opens the dialog, a retry finds it non-null and
	 * opens none, and the field goes back to null when the chain ends.
	 */
	private ProgressDialog progressDialog = null;
	private TextToSpeech tts;
	
	/**
	 * Pairs the voice-data check started in prepareTTS with its result in onActivityResult.
	 */
	private final static int MY_DATA_CHECK_CODE = 0;
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.look_up_word);
		getSupportActionBar().setIcon(R.drawable.action_bar_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);

	    pronunroidData = new PronunroidData(getApplicationContext());
	  
	    Button searchButton = this.findViewById(R.id.buttonSearchPronunciation);
	    searchButton.setOnClickListener(this);
	    
 	    Button clearButton = this.findViewById(R.id.buttonClearLookUpWord);
 	    clearButton.setOnClickListener(this);
 	   
 	    Button listenButton = this.findViewById(R.id.buttonLookUpWordListen);
 	    listenButton.setOnClickListener(this);
 	  
		userInput = findViewById(R.id.searchPronunciationEditText);
		
		userInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		                || actionId == EditorInfo.IME_ACTION_DONE)  {
		    		searchPronunciation();
		    		return true;
		    	}
		    	
		        return false;
		    }
		});

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		changeFonts();
		
		prepareTTS();
	}
	
	private void changeFonts() {
		String fontPath = "fonts/charissilr.ttf";
		
		Typeface face = Typeface.createFromAsset(getAssets(), fontPath);
		
		userInput.setTypeface(face);
	}
	
	/** Check {@code package manager} to see if there is an {@code Intent} that can handle 
	 * 	the specified {@code Intent}
	 * @param intent	The {@code Intent} to check
	 * @return			{@code true} if there is at least one Activity that handle the
	 * 						specified {@code intent}
	 * 					{@code false} otherwise
	 */
	public boolean isIntentAvailable(Intent intent) {
	    final PackageManager packageManager = getPackageManager();
	    // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
	    // ones an implicit startActivity could launch.
	    List<ResolveInfo> resolveInfos =
	            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    
	    return resolveInfos.size() > 0;
	}
	
	/**
	 * Routes speech to the music stream, so the media volume controls it.
	 */
	HashMap<String, String> ttsParameters;
	private void prepareTTS() {
		ttsParameters = new HashMap<String, String>();
		ttsParameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		
		if(!isIntentAvailable(checkTTSIntent)) {
			MyToast.showErrorMessage(this, "This device cannot check if the Text to Speach engine is available. " +
					"The listen button might not work");
		} else {
			startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            // The activity is also the init listener, so onInit runs when the engine is ready;
	            // tts stays null if the check fails, and the listen button then shows an error.
	            tts = new TextToSpeech(this, this);
	        } else {
	            Intent installTTSIntent = new Intent();
	            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            
	            if(!isIntentAvailable(installTTSIntent)) {
	    			MyToast.showErrorMessage(this, "This device cannot check if the Text to Speach engine is available. " +
	    					"The listen button might not work");
	    		} else {
	    			startActivity(installTTSIntent);
	    		}
	        }
	    }
	}
	
	private void updateView() {
		ListView lv = findViewById(R.id.pronunciationsView);
		
		// Copied into an ArrayList because the fixed-size list from Arrays.asList would make the
		// adapter's clear() throw.
		ArrayList<String> pronunciationsList = new ArrayList<>(Arrays.asList(pronunciations));
		
		// Gets the text as typed, so report emails name the word the way the user entered it.
		adapter = new PronunciationsAdapter(this, pronunciationsList, userInput.getText().toString());
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
    	case R.id.buttonSearchPronunciation:
    		searchPronunciation();
    		break;
    	case R.id.buttonClearLookUpWord:
    		userInput.setText("");
    		// adapter is null before the first search finishes.
    		if(adapter != null) adapter.clear();
    		break;
    	case R.id.buttonLookUpWordListen:
   			if (tts == null) {
   				MyToast.showErrorMessage(this, "TextToSpeech does not work. Try installing it");
   			} else {
   				// QUEUE_FLUSH drops any speech still playing before speaking the new text.
   				tts.speak(userInput.getText().toString(), TextToSpeech.QUEUE_FLUSH, ttsParameters);   			
   			}
    	  break;
    	}
    }
    
    private void searchPronunciation() {
    	Word word = new Word();
		
		// Locale.US keeps lowercasing the same on every device.
		word.word = userInput.getText().toString().toLowerCase(Locale.US);
		
		// Also ensures the retry in onPostExecute can take the first character of a non-empty
		// word.
		if(word.word.equals("")) {
			MyToast.showInfoMessage(LookUpWordActivity.this, "Please, enter a word");
			return;
		}
		
		// true allows one capitalised retry, so a search runs at most two lookups.
		new GetPronunciationTask(true).execute(word);
    }
    
    private void updateSource(String source) {
    	TextView tv = findViewById(R.id.tvSource);
    	tv.setText(source);
    }
    
    /**
     * Task for looking up a word pronunciation in Wordnik
     *
     */
    private class GetPronunciationTask extends AsyncTask<Word, Void, Word> {
    	private CharSequence errorMsg = null;
    	private boolean retryUppercase;
    	
    	GetPronunciationTask (boolean retryUppercase) {
    		this.retryUppercase = retryUppercase;
    	}
    	
    	@Override
        protected void onPreExecute() {
    		if (progressDialog == null) {
        		progressDialog = ProgressDialog.show(LookUpWordActivity.this, "", 
            			"Reading pronunciation. Please wait...", true);
        		progressDialog.getWindow().setGravity(Gravity.BOTTOM);
    		}
    	}
    	
    	@Override
		protected Word doInBackground(Word... params) {
    		try {
    			// Fills in the passed Word itself, so the same object is returned below.
    			pronunroidData.getPronunciation(params[0], true);
			} catch (IOException e) {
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
		    return params[0];
		}
    	   	  
		@Override
    	protected void onPostExecute(Word word) {
			if(errorMsg == null) {
				// Example: "paris" not found becomes "Paris", looked up again by a task with
				// retryUppercase false, which cannot retry again.
				if(word.pronunciation.equals("[not found]") && retryUppercase) {
					GetPronunciationTask task = new GetPronunciationTask(false);
					word.word = word.word.substring(0, 1).toUpperCase(Locale.US) + word.word.substring(1);
					task.execute(word);
				} else {
					// The dialog is closed only when no retry follows.
					if (progressDialog != null) progressDialog.dismiss();
					progressDialog = null;
					
					pronunciations = word.getAllPronunciationsAsArray();
					
					updateSource(word.source);
					updateView();
				}
			} else {
				MyToast.showErrorMessage(LookUpWordActivity.this, errorMsg.toString());
				if (progressDialog != null) progressDialog.dismiss();
				progressDialog = null;
			}
    	}
    }
    
	@Override
	public void onInit(int status) {
		if(status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			// The engine can start yet lack US English data; the user is then warned, and tts is
			// kept.
			if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
				MyToast.showErrorMessage(this, "TextToSpeech is missing data");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog of a search still running; the field stays set, so that search's
		// retry opens no dialog on this destroyed instance.
		if (progressDialog != null) progressDialog.dismiss();
		
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
}
