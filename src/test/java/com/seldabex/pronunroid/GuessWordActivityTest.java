/*
 * Tests the word game, in which the player names the word for a shown pronunciation. They check
 * exact and same-sounding answers, the message for rate limiting against other failures, and that
 * dialogs close when the screen is recreated. Each test starts from a built screen whose first
 * word has already been fetched.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuessWordActivityTest {
    private ActivityController<GuessWordActivity> controller;
    private GuessWordActivity activity;

    @Before
    public void startWithAWordFromTheStandIn() throws Exception {
        // Runs background tasks at once, so setup() returns with a word loaded; some tests replace
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WordnikStandIn.use();
        controller = Robolectric.buildActivity(GuessWordActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void theExactWordIsRight() {
        assertEquals("What word is /" + activity.word.pronunciation + "/?",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        answer(activity.word.word);
        activity.findViewById(R.id.okButton).performClick();

        assertEquals(1f, total(), 0.001f);
    }

    @Test
    public void aWordThatSoundsTheSameIsRightAndAnotherIsWrong() throws Exception {
        Word there = new Word();
        there.word = "there";
        // The word is swapped for "there", fetched with useCanonical true, so the answers below
        // have a known target.
        new PronunroidData(activity).getPronunciation(there, true);
        activity.word = there;

        answer("cat");
        // The keyboard's Done action submits the answer like the OK button.
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong. Try again!", toastText());

        answer("Their");
        activity.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Their" counts as right despite its capital letter. The total is 0.9 because the wrong
        // try took 0.1 off the word's value of 1.0.
        assertEquals("their, right!\nScore: 0.9", toastText());
        assertEquals(0.9f, total(), 0.001f);
    }

    @Test
    public void tooManyRequestsIsToldApartFromAFailureWithoutAMessage() throws Exception {
        // A 429 makes request throw "Too many requests", and the toast must mention it. The check
        // runs at once inside the try, while the server is still up.
        try (FixedAnswerServer wordnik = new FixedAnswerServer(429, "")) {
            answer("anything");
            activity.findViewById(R.id.okButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastText().contains("too many requests"));

        // A PronunroidData that throws an IOException without a message must give the generic
        // connection toast.
        activity.pronunroidData = new PronunroidData(activity) {
            @Override
            public void getPronunciation(Word word, boolean useCanonical) throws IOException {
                throw new IOException();
            }
        };
        activity.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastText().startsWith("Error connecting to Internet."));
    }

    @Test
    public void rotatingWhileTheFirstWordIsFetchedClosesItsDialogAndFetchesOneForTheNewScreen() {
        List<Runnable> fetches = new ArrayList<>();
        // Fetch tasks are only collected here, so the first word is still loading when the screen
        // is recreated.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        controller = Robolectric.buildActivity(GuessWordActivity.class).setup();
        Dialog fetching = ShadowDialog.getLatestDialog();

        controller.recreate();
        assertFalse(fetching.isShowing());
        // Runs a copy of the queued tasks, because running them may queue more. The new screen
        // must end up with a word.
        new ArrayList<>(fetches).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().word.word);
    }

    @Test
    public void rotatingWhileAnAnswerIsCheckedClosesItsDialog() {
        // Dropped tasks never finish, so the checking dialog stays up until the recreation closes
        // it.
        ShadowPausedAsyncTask.overrideExecutor(check -> { });
        answer("cat");
        activity.findViewById(R.id.okButton).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();

        controller.recreate();
        assertFalse(checking.isShowing());
    }

    private void answer(String text) {
        input().setText(text);
    }

    private EditText input() {
        return activity.findViewById(R.id.inputWord);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static float total() {
        return new PronunroidData(RuntimeEnvironment.getApplication()).getScore("wordScore");
    }
}
