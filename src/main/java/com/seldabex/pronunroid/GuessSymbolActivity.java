/*
 * Runs a quiz in which the learner sees three example words with letters highlighted and must type
 * the phonetic symbol they share. The symbol-to-examples map is filled before the base class's
 * onCreate runs, so it already exists during that setup. newWord picks a random entry, updateView
 * renders its HTML examples in the title, and rightAnswer and longRightAnswer give the base class
 * the expected answer. The current entry is saved to the Bundle as its symbol, example string and
 * guessed flag, and is rebuilt from those three values on restore.
 */
package com.seldabex.pronunroid;

import android.os.Bundle;
import android.text.Html;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GuessSymbolActivity extends GuessPronunciationActivity {
	/**
	 * After newWord this is the same object held in examples, so changing its guessed flag also
	 * changes the map entry; after a restore it is a separate object built from the saved values.
	 */
	PhoneticSymbolExample wordExample;
	/**
	 * Keyed by symbol; addExample uses put, so a symbol added twice keeps one entry holding the
	 * later examples.
	 */
	Map<String, PhoneticSymbolExample> examples;
	
	/**
	 * Bundle keys used both by onSaveInstanceState and by restoreSavedWordExample; both sides must
	 * use the same key for each value.
	 */
	private static final String EXAMPLES_STATE = "examples";
	private static final String PHONETIC_SYMBOL_STATE = "phoneticSymbol";
	private static final String GUESSED_STATE = "guessedState";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		prepareExamples();
		super.onCreate(savedInstanceState);
		
		// With saved state, the question is rebuilt and the title redrawn so the learner sees the
		// same symbol as before the restart.
		if(savedInstanceState != null) {
			restoreSavedWordExample(savedInstanceState);
			updateView();
		}
	}
	
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		restoreSavedWordExample(savedInstanceState);
	}
	
	/**
	 * Builds a new object from the saved strings instead of looking the symbol up in the map;
	 * getBoolean yields false when the key is absent.
	 */
	private void restoreSavedWordExample(Bundle savedInstanceState) {
		String examples = savedInstanceState.getString(EXAMPLES_STATE);
		String phoneticSymbol = savedInstanceState.getString(PHONETIC_SYMBOL_STATE);
		Boolean guessed = savedInstanceState.getBoolean(GUESSED_STATE);
		
		wordExample = new PhoneticSymbolExample(phoneticSymbol, examples);
		wordExample.guessed = guessed;
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // wordExample is null until newWord or a restore sets it, and in that case nothing is
        // written.
        if(wordExample != null) {
	        outState.putString(EXAMPLES_STATE, wordExample.examples);
	        outState.putString(PHONETIC_SYMBOL_STATE, wordExample.phoneticSymbol);
	        outState.putBoolean(GUESSED_STATE, wordExample.guessed);
        }
	}
	
	private void addExample(String phoneticSymbol, String word) {
		examples.put(phoneticSymbol, new PhoneticSymbolExample(phoneticSymbol, word));
	}
	
	/**
	 * The <b> tags mark the letters that carry each sound; updateView passes the string through
	 * Html.fromHtml, so those letters show in bold.
	 */
	private void prepareExamples() {
		examples = new HashMap<String, PhoneticSymbolExample>();
		
		addExample("æ", "c<b>a</b>t, b<b>a</b>d, s<b>a</b>ng");
		addExample("ʌ", "m<b>u</b>ch, b<b>u</b>t, d<b>oe</b>s");
		addExample("ɑ", "f<b>a</b>r, h<b>o</b>t, c<b>a</b>lm");
		addExample("ɜ", "sh<b>i</b>rt, w<b>e</b>re, h<b>e</b>r");
		addExample("e", "m<b>e</b>n, h<b>ea</b>d, s<b>e</b>t");
		addExample("ə", "ov<b>e</b>r, w<b>o</b>man, und<b>e</b>r");
		addExample("i", "b<b>ee</b>, k<b>ey</b>, m<b>ee</b>t");
		addExample("ɪ", "s<b>i</b>t, w<b>i</b>ll, p<b>i</b>ck");
		addExample("ɔ", "m<b>o</b>re, cl<b>aw</b>, <b>o</b>ff");
		addExample("ɒ", "sp<b>o</b>t, d<b>o</b>ll, b<b>o</b>b");
		addExample("u", "b<b>oo</b>t, m<b>oo</b>d, s<b>oo</b>n");
		addExample("ʊ", "p<b>u</b>t, l<b>oo</b>k, g<b>oo</b>d");
		addExample("oʊ", "gr<b>ow</b>, h<b>o</b>pe, n<b>o</b>te");
		addExample("aʊ", "<b>ou</b>t, n<b>ow</b>, d<b>ow</b>n");
		addExample("aɪ", "<b>I</b>, b<b>y</b>, t<b>i</b>me");
		addExample("eɪ", "th<b>ey</b>, s<b>ay</b>, m<b>a</b>ke");
		addExample("ɔɪ", "p<b>oi</b>nt, b<b>oy</b>, v<b>oi</b>ce");
		
		addExample("p", "u<b>p</b>, <b>p</b>lace, o<b>p</b>en");
		addExample("b", "<b>b</b>e, a<b>b</b>out, pu<b>b</b>lic");
		addExample("d", "an<b>d</b>, <b>d</b>o, fin<b>d</b>");
		addExample("t", "<b>t</b>o, i<b>t</b>, no<b>t</b>");
		addExample("g", "<b>g</b>o, <b>g</b>et, be<b>g</b>in");
		addExample("k", "<b>c</b>ome, <b>c</b>an, wor<b>k</b>");
		addExample("h", "<b>h</b>e, w<b>h</b>o, <b>h</b>ome");
		addExample("b", "<b>b</b>e, a<b>b</b>out, pu<b>b</b>lic");
		addExample("dʒ", "<b>j</b>ust, <b>g</b>eneral, lar<b>g</b>e");
		addExample("tʃ", "whi<b>ch</b>, su<b>ch</b>, na<b>t</b>ure");
		addExample("f", "i<b>f</b>, <b>f</b>or, a<b>f</b>ter");
		addExample("v", "ha<b>v</b>e, gi<b>v</b>e, e<b>v</b>en");
		addExample("θ", "<b>th</b>ink, bo<b>th</b>, sou<b>th</b>");
		addExample("ð", "<b>th</b>e, wi<b>th</b>, o<b>th</b>er");
		addExample("j", "<b>y</b>ou, <b>u</b>se, f<b>e</b>w");
		addExample("b", "<b>b</b>e, a<b>b</b>out, pu<b>b</b>lic");
		addExample("m", "<b>m</b>e, fro<b>m</b>, <b>m</b>an");
		addExample("n", "i<b>n</b>, <b>n</b>ot, o<b>n</b>e");
		addExample("ŋ", "lo<b>ng</b>, morni<b>ng</b>, thi<b>nk</b>");
		addExample("l", "a<b>ll</b>, on<b>l</b>y, <b>l</b>ike");
		addExample("r", "fo<b>r</b>, f<b>r</b>om, <b>r</b>ight");
		addExample("s", "<b>s</b>ome, <b>s</b>tate, thi<b>s</b>");
		addExample("z", "re<b>s</b>ult, <b>z</b>oo, ea<b>s</b>y");
		addExample("ʃ", "<b>s</b>he, <b>s</b>hould, na<b>t</b>ion");
		addExample("ʒ", "mea<b>s</b>ure, plea<b>s</b>ure, u<b>s</b>ual");
		addExample("w", "<b>w</b>e, <b>w</b>hich, a<b>w</b>are");
	}
	
	@Override
	protected void newWord() {
		// Every key has the same chance, so the same symbol can come up twice in a row.
		Random randomGenerator = new Random();
		Object[] randomKeys = examples.keySet().toArray();
		String randomKey = (String) randomKeys[randomGenerator.nextInt(randomKeys.length)];
		wordExample = examples.get(randomKey);
		
		// Clears the previous answer before the new question is shown.
		userInput.setText("");
		resetScore();
		updateView();
	}
	
	@Override
	protected void updateView() {
		// For the "ʌ" entry the title reads Common symbol in 'much, but, does'? with "u", "u" and
		// "oe" in bold.
		String text = "Common symbol in '" + wordExample.examples + "'?";
		title.setText(Html.fromHtml(text));
	}
	
	@Override
	protected String rightAnswer() {
		return wordExample.phoneticSymbol;
	}
	
	@Override
	protected String longRightAnswer() {
		// Adds slashes for display, e.g. "æ" becomes "/æ/".
		return "/" + wordExample.phoneticSymbol + "/";
	}
	
	@Override
	protected String getScoreName() {
		return "phoneticSymbolScore";
	}
}
