/*
 * Tests the look-up screen. They cover listing a word's pronunciations and source, clearing, an
 * empty search, a retry with a capital letter, connection errors, and dialog cleanup on
 * recreation. They also cover text-to-speech after its data check, and copying or reporting a
 * pronunciation from a row. Searches run at once through the overridden executor.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import androidx.core.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookUpWordActivityTest {
    private LookUpWordActivity activity;

    @Before
    public void runTasksAtOnce() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WordnikStandIn.use();
    }

    @Test
    public void aWordListsItsPronunciationsAndSourceAndClearEmptiesBoth() {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        search("Read");
        // "Read" is found even though it starts with a capital letter, and both of its
        // pronunciations are listed in Wordnik's order.
        assertEquals(Arrays.asList("ɹˈɛd", "ɹˈid"), listed());
        assertEquals("from the CMU Pronouncing Dictionary", text(R.id.tvSource));

        activity.findViewById(R.id.buttonClearLookUpWord).performClick();
        assertEquals("", text(R.id.searchPronunciationEditText));
        // Clearing empties the field and leaves an adapter with no rows.
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void anEmptyFieldAsksForAWord() {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        search("");
        assertEquals("Please, enter a word", toastText());
        // No search runs for an empty field, so no adapter is ever set.
        assertNull(list().getAdapter());
    }

    @Test
    public void aWordNotFoundIsTriedOnceMoreWithACapitalLetter() throws Exception {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        // The server answers every request with an empty array, which getPronunciation turns into
        // "[not found]".
        try (FixedAnswerServer wordnik = new FixedAnswerServer(200, "[]")) {
            search("paris");
            // The lower-case word is tried first and then once more with its first letter
            // capitalised, giving exactly two requests.
            assertEquals(Arrays.asList("/v4/word.json/paris/pronunciations", "/v4/word.json/Paris/pronunciations"),
                    wordnik.paths);
        }
        // "[not found]" holds no separator, so it splits into a single row.
        assertEquals(Arrays.asList("[not found]"), listed());
    }

    @Test
    public void aFailureWithoutAMessageIsAConnectionError() throws Exception {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        // The field is private, so reflection is used to swap in a PronunroidData that fails.
        Field data = LookUpWordActivity.class.getDeclaredField("pronunroidData");
        data.setAccessible(true);
        data.set(activity, new PronunroidData(activity) {
            @Override
            public void getPronunciation(Word word, boolean useCanonical) throws IOException {
                throw new IOException();
            }
        });
        search("there");
        assertTrue(toastText().startsWith("Error connecting to Internet."));
    }

    @Test
    public void rotatingWhileSearchingClosesTheDialog() {
        // Dropped tasks never finish, so the searching dialog is still up when the screen is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(search -> { });
        ActivityController<LookUpWordActivity> controller = Robolectric.buildActivity(LookUpWordActivity.class).setup();
        activity = controller.get();
        search("there");
        Dialog searching = ShadowDialog.getLatestDialog();

        controller.recreate();
        assertFalse(searching.isShowing());
    }

    @Test
    public void listenSpeaksOnceTheSpeechDataCheckPasses() {
        // Registers an activity for the speech-data check intent, so that the screen can start the
        // check for a result when it is created.
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "com.example.tts";
        engine.activityInfo.name = "CheckVoiceData";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(check, engine);
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, started.getAction());

        // Returns the pass result, after which the Listen button must speak the typed text.
        shadowOf(activity).receiveResult(started, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.searchPronunciationEditText)).setText("hello");
        activity.findViewById(R.id.buttonLookUpWordListen).performClick();

        assertEquals("hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void withoutASpeechEngineListenWarns() {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        // With no activity for the check, the warning appears as soon as the screen starts, and
        // Listen later gives a second warning.
        assertTrue(toastText().startsWith("This device cannot check if the Text to Speach engine is available."));

        activity.findViewById(R.id.buttonLookUpWordListen).performClick();
        assertEquals("TextToSpeech does not work. Try installing it", toastText());
    }

    @Test
    public void aRowCopiesItsPronunciationAndReportsItByMailWhereAMailAppIs() {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        search("there");
        // Builds the first row's view straight from the adapter, with a new FrameLayout as its
        // parent.
        View row = list().getAdapter().getView(0, null, new FrameLayout(activity));

        row.findViewById(R.id.copyPronunciation).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts that row's pronunciation on the clipboard as its first item.
        assertEquals("ðˈɛɹ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.reportPronunciation).performClick();
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries a percent-encoded mailto address, subject and body.
        assertEquals("mailto:feedback%40mail.example?subject=Pronunroid%3A%20Wrong%20pronunciation%20for%20there"
                + "&body=Pronunroid%20gives%20%2F%C3%B0%CB%88%C9%9B%C9%B9%2F%20as%20pronunciation%20for%20there",
                mail.getData().toString());

        // Makes starting an activity that nothing resolves fail, as on a device without a mail
        // app, so the report shows the toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        row.findViewById(R.id.reportPronunciation).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToTheDashboard() {
        activity = Robolectric.buildActivity(LookUpWordActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(DashboardActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.searchPronunciationEditText)).setText(word);
        activity.findViewById(R.id.buttonSearchPronunciation).performClick();
        // Runs the search's posted results before the test reads the list or the toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> listed() {
        ListAdapter adapter = list().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is read as a String, so the adapter must hold Strings.
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private ListView list() {
        return activity.findViewById(R.id.pronunciationsView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }
}
