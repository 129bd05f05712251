/*
 * Robolectric tests of the dashboard. They check that it shows the stored totals to two decimals
 * and reloads them on resume, and that a version greeting appears until OK is pressed. They also
 * check that every button and large letter starts its screen, and that Help shows a progress
 * dialog until the dashboard resumes.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void showsStoredTotalsAndRefreshesThemOnReturn() {
        // Totals are stored before the activity is built, so the first display has to read them
        // back from preferences.
        PronunroidData data = new PronunroidData(RuntimeEnvironment.getApplication());
        data.setScore("phoneticSymbolScore", 2.5f);
        data.setScore("pronunciationScore", 1.234f);
        data.setScore("wordScore", -0.5f);

        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        assertEquals("Score: 2.5", text(activity, R.id.phoneticSymbolScore));
        // 1.234 shows as 1.23, the same two-decimal rounding that formatDecimal gives.
        assertEquals("Score: 1.23", text(activity, R.id.pronunciationScore));
        assertEquals("Score: -0.5", text(activity, R.id.wordScore));

        // The total changes while the screen is paused. Showing 3.0 after resume proves that the
        // totals are read again on resume and not only on create.
        controller.pause();
        data.setScore("wordScore", 3f);
        controller.resume();
        assertEquals("Score: 3.0", text(activity, R.id.wordScore));
    }

    @Test
    public void greetsANewVersionOnceUntilOkIsPressed() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_version_msg),
                shadowOf(dialog).getMessage().toString());
        // A dialog that cannot be cancelled can only be closed through its button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dismissal that the click posted to the main looper before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Clears the latest dialog that was recorded, so the null check below only sees what the
        // second launch shows.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // After OK was pressed, a second launch must not greet again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachButtonAndLargeLetterOpensItsScreen() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        // Row i of views is paired by index with screens[i], so both the button and the large
        // letter of a row must open the same screen.
        int[][] views = {
                {R.id.buttonGuessSymbol, R.id.BigLetterGuessSymbol},
                {R.id.buttonGuessPronunciation, R.id.BigLetterGuessPronunciation},
                {R.id.buttonGuessWord, R.id.BigLetterGuessWord},
                {R.id.buttonLookUpWord, R.id.BigLetterLookUpWord},
                {R.id.buttonHelp, R.id.BigLetterHelp}};
        Class<?>[] screens = {GuessSymbolActivity.class, GuessPronunciationActivity.class,
                GuessWordActivity.class, LookUpWordActivity.class, HelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            for (int id : views[i]) {
                activity.findViewById(id).performClick();
                // getNextStartedActivity removes the intent it returns, so each click is checked
                // against its own intent.
                assertEquals(screens[i].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void helpShowsALoadingDialogUntilTheDashboardResumes() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        activity.findViewById(R.id.buttonHelp).performClick();
        // progressDialog is read directly as a field of the activity.
        assertTrue(activity.progressDialog.isShowing());
        assertEquals(activity.progressDialog, ShadowDialog.getLatestDialog());

        // The screen is paused and resumed, as when coming back from Help, and that must hide the
        // dialog.
        controller.pause().resume();
        assertFalse(activity.progressDialog.isShowing());
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
