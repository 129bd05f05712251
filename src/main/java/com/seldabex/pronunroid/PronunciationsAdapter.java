/*
 * Fills the lookup list with one row per pronunciation, shown in the phonetic font with Copy and
 * Report buttons. Each button carries its row position as a tag. The shared onClick reads the tag
 * back to pick the pronunciation, then either copies it to the clipboard or opens an email draft
 * naming the looked-up word.
 */
package com.seldabex.pronunroid;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PronunciationsAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private final Context context;
	/**
	 * The same list is handed to super, so the adapter's clear() also empties what getView and
	 * onClick read.
	 */
	private final ArrayList<String> values;
	private final String word;
	private Typeface phoneticFont;
	
	public PronunciationsAdapter(Context context, ArrayList<String> values, String word) {
		super(context, R.layout.pronunciation_list_view, values);
		this.context = context;
		this.values = values;
		this.word = word;
		// Loaded once per adapter and reused for every row.
		phoneticFont = Typeface.createFromAsset(context.getAssets(), "fonts/charissilr.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.pronunciation_list_view, parent, false);
		TextView pron = rowView.findViewById(R.id.pronunciationElement);
		
		pron.setTypeface(phoneticFont);
		pron.setText(values.get(position));
		
		Button copy = rowView.findViewById(R.id.copyPronunciation);
		copy.setOnClickListener(this);
		// The position tag lets the single onClick find the row's pronunciation.
		copy.setTag(position);
		
		Button report = rowView.findViewById(R.id.reportPronunciation);
		report.setOnClickListener(this);
		report.setTag(position);

		return rowView;
	}
	
	@Override
	public void onClick(View view) {
		// The tag holds a boxed Integer set in getView, so it unboxes directly to the row index.
		int position = (int) view.getTag();
		
		String pronunciation = values.get(position);
		
		switch(view.getId()) {
		case R.id.copyPronunciation:
			copyPronunciationToClipboard(pronunciation);
			break;
		case R.id.reportPronunciation:
			reportPronunciation(pronunciation);
			break;
		}
	}
	
	private void copyPronunciationToClipboard(String pronunciation) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("pronunciation", pronunciation);
		clipboard.setPrimaryClip(clip);
	}
	
	private void reportPronunciation(String pronunciation) {
		// E.g. for the word "read" the subject is "Pronunroid: Wrong pronunciation for read".
		String subject = "Pronunroid: Wrong pronunciation for " + word;
		String text = "Pronunroid gives /" + pronunciation + "/ as pronunciation for " + word;
		email(context, "feedback@mail.example", subject, text);
	}
	
	private static void email(Context context, String emailTo, String emailSubject, String emailText) {
		// Uri.encode percent-encodes each part, e.g. a space becomes %20; the body is added only
		// when there is a subject, since it is joined with "&".
		StringBuilder mailIntent = new StringBuilder("mailto:" + Uri.encode(emailTo));
		if(emailSubject != null) {
			mailIntent.append("?subject=" + Uri.encode(emailSubject));
			if(emailText != null) {
				mailIntent.append("&body=" + Uri.encode(emailText));
			}
		}
		
		// ACTION_SENDTO with a mailto: URI is handled only by email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailIntent.toString()));
	    			
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_LONG).show();
		 }
	}
}
