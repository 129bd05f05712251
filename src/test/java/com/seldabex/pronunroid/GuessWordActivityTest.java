package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuessWordActivityTest {
    private GuessWordActivity activity;

    @Before
    public void startWithAWordFromTheStandIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WordnikStandIn.use();
        activity = Robolectric.buildActivity(GuessWordActivity.class).setup().get();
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
        new PronunroidData(activity).getPronunciation(there, true);
        activity.word = there;

        answer("cat");
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong. Try again!", toastText());

        answer("Their");
        activity.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("their, right!\nScore: 0.9", toastText());
        assertEquals(0.9f, total(), 0.001f);
    }

    @Test
    public void tooManyRequestsIsToldApart() throws Exception {
        try (FixedAnswerServer wordnik = new FixedAnswerServer(429, "")) {
            answer("anything");
            activity.findViewById(R.id.okButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastText().contains("too many requests"));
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
