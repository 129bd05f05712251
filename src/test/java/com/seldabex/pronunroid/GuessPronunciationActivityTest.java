/*
 * Tests the pronunciation game: typing the clean pronunciation of the asked word must add 1 to
 * pronunciationScore and move on to a new word. A failed connection must show a toast and close
 * the screen.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuessPronunciationActivityTest {

    @Before
    public void runTasksAtOnce() {
        // Background tasks run right away on the calling thread, so the first word is already
        // loaded when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void theWordsCleanPronunciationIsRightAndLandsInTheTotal() throws Exception {
        WordnikStandIn.use();
        GuessPronunciationActivity activity = Robolectric.buildActivity(GuessPronunciationActivity.class).setup().get();
        Word asked = activity.word;
        assertEquals("Pronunciation for '" + asked.word + "'?",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The asked word is looked up again separately, and its cleaned pronunciation becomes the
        // typed answer.
        Word lookedUp = new Word();
        lookedUp.word = asked.word;
        new PronunroidData(activity).getPronunciation(lookedUp, false);
        ((EditText) activity.findViewById(R.id.inputWord)).setText(lookedUp.getCleanPronunciation());
        activity.findViewById(R.id.okButton).performClick();
        // Runs the result that the check posted to the main looper before the total is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1f, new PronunroidData(RuntimeEnvironment.getApplication()).getScore("pronunciationScore"), 0.001f);
        // A right answer replaces the Word object with a new one.
        assertNotSame(asked, activity.word);
    }

    @Test
    public void withoutAConnectionTheScreenCloses() throws Exception {
        // Binds a free port and closes it again at once, so the URL points to a port where nothing
        // is expected to listen and the request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("wordnik.url", "http://localhost:" + socket.getLocalPort() + "/v4");
        }
        GuessPronunciationActivity activity = Robolectric.buildActivity(GuessPronunciationActivity.class).setup().get();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error connecting to Internet."));
        assertTrue(activity.isFinishing());
    }
}
