/*
 * Keeps the game totals and the last greeted version code in one private SharedPreferences file,
 * and fetches pronunciations from Wordnik over HTTP. The preferences handle and the API key are
 * read once in the constructor and shared by every call. getPronunciation and
 * getRandomWordWithPronunciation build a path and query and pass it to request. request adds the
 * key, checks the status and returns the body as text, which the callers parse as JSON into a
 * Word's fields.
 */
package com.seldabex.pronunroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored data (the games' totals and the version code last greeted) and its Wordnik
 * client. The system property wordnik.url points the client at another server than Wordnik's.
 */
public class PronunroidData {
    private static final String PREFERENCES_NAME = "pronunroid";
    private static final String LAST_VERSION_CODE_SHOWN = "lastVersionCodeShown";
    private static final String WORDNIK_URL = "https://api.wordnik.com/v4";
    private static final String NOT_FOUND = "[not found]";
    /**
     * Wordnik's rate-limit status; request gives it its own message so callers can tell it apart
     * from other failures.
     */
    private static final int HTTP_TOO_MANY_REQUESTS = 429;
    private final SharedPreferences preferences;
    private final String apiKey;

    public PronunroidData(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        apiKey = context.getString(R.string.wordnik_api_key);
    }

    /**
     * A name that was never stored reads as 0, so every total starts at zero.
     */
    public float getScore(String name) {
        return preferences.getFloat(name, 0);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getScore right after this sees the new value.
     */
    public void setScore(String name, float score) {
        preferences.edit().putFloat(name, score).apply();
    }

    public int getLastVersionCodeShown() {
        return preferences.getInt(LAST_VERSION_CODE_SHOWN, 0);
    }

    public void saveLastVersionCodeShown(int versionCode) {
        preferences.edit().putInt(LAST_VERSION_CODE_SHOWN, versionCode).apply();
    }

    /**
     * Rounds through hundredths: 1.234f becomes 123.4, rounds to 123, then 1.23, while -0.5f stays
     * -0.5. Math.round on a float yields an int, so any hundredfold value beyond the int range is
     * clamped to it.
     */
    public float formatDecimal(float value) {
        return Math.round(value * 100f) / 100f;
    }

    /**
     * Fills the word's first pronunciation, all of them and the first one's source. A word that
     * Wordnik lacks gets "[not found]" as its pronunciations.
     */
    public void getPronunciation(Word word, boolean useCanonical) throws IOException, JSONException {
        // The word is URL-encoded so that spaces and other characters survive in the path, and
        // limit=50 caps how many entries come back.
        JSONArray pronunciations = new JSONArray(request("/word.json/" + URLEncoder.encode(word.word, "UTF-8")
                + "/pronunciations?useCanonical=" + useCanonical + "&typeFormat=IPA&limit=50"));
        // An empty array marks a word without pronunciations, and in that case source keeps
        // whatever it held before.
        if (pronunciations.length() == 0) {
            word.pronunciation = NOT_FOUND;
            word.allPronunciations = NOT_FOUND;
            return;
        }
        List<String> all = new ArrayList<>();
        for (int i = 0; i < pronunciations.length(); i++) {
            // If any entry lacks raw, getString throws JSONException before any field of the Word
            // is set.
            all.add(pronunciations.getJSONObject(i).getString("raw"));
        }
        word.pronunciation = all.get(0);
        word.allPronunciations = TextUtils.join(Word.PRONUNCIATIONS_SEPARATOR, all);
        word.source = pronunciations.getJSONObject(0).optString("attributionText");
    }

    /**
     * Takes random words until one has a pronunciation.
     */
    public Word getRandomWordWithPronunciation() throws IOException, JSONException {
        Word word = new Word();
        // One Word is reused, and each pass overwrites its word and pronunciation. The loop has no
        // cap and costs two requests per pass.
        do {
            word.word = new JSONObject(request("/words.json/randomWord?hasDictionaryDef=true")).getString("word");
            getPronunciation(word, false);
        } while (NOT_FOUND.equals(word.pronunciation));
        return word;
    }

    private String request(String pathAndQuery) throws IOException {
        // The property is read on every call, so setting wordnik.url later also redirects
        // instances made earlier.
        String base = System.getProperty("wordnik.url", WORDNIK_URL);
        // The key is joined with '&', so pathAndQuery must already hold a '?' query, as the paths
        // of both callers do.
        URL url = new URL(base + pathAndQuery + "&api_key=" + URLEncoder.encode(apiKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int status = connection.getResponseCode();
            if (status == HTTP_TOO_MANY_REQUESTS) {
                throw new IOException("Too many requests");
            }
            // Any status other than 200 also ends in IOException, so callers only parse the bodies
            // of successful answers.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Wordnik answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs both on return and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
