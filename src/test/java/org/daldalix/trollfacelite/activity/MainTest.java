/*
 * Checks what a launch sets up and when Main asks for a rating. Each Host.launch builds a fresh
 * Main in the same test, and preferences written by one launch are read by the next, so several
 * launches in one test count as successive starts of the app.
 */
package org.daldalix.trollfacelite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;

import org.daldalix.trollface.dialog.RateDialog;
import org.daldalix.trollface.extension.FaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renlabex.trollfacelite.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static int ratePrompts() {
        // Counts every RateDialog shown so far in the test, over all its launches.
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count();
    }

    @Test
    public void launchShowsTheEditorAndAsksForARatingOnTheFirstLaunchOnly() {
        Main main = Host.launch();
        for (int id : new int[] {R.id.bMore, R.id.bShare, R.id.bFace, R.id.bPicture, R.id.bSave, R.id.bDelete, R.id.bRotate}) {
            assertNotNull(main.findViewById(id));
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iImage).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.barRotate).getVisibility());
        // A launch creates the trollface folder under external storage, where saves go.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "trollface").isDirectory());
        assertEquals(1, ratePrompts());
        Host.launch();
        // A second launch asks nothing more.
        assertEquals(1, ratePrompts());
    }

    @Test
    public void okOpensTheStorePageAndStopsThePrompt() {
        Main main = Host.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bOk).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // OK starts a VIEW intent on the app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.renlabex.trollfacelite", store.getDataString());
        // Launches 2 to 6 after OK bring no new prompt.
        for (int launch = 2; launch <= 6; launch++) Host.launch();
        assertEquals(1, ratePrompts());
    }

    @Test
    public void cancelClosesThePromptWhichComesBackOnLaunchSix() {
        Main main = Host.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Cancel leaves trollface_rate unset or false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("trollface_rate", false));
        for (int launch = 2; launch <= 5; launch++) Host.launch();
        assertEquals(1, ratePrompts());
        // Launches 2 to 5 bring nothing; launch 6 brings the prompt back.
        Host.launch();
        assertEquals(2, ratePrompts());
    }

    @Test
    public void contactUsWritesAnEmailToTheContactAddress() {
        Main main = Host.launch();
        main.findViewById(R.id.bMore).performClick();
        // Item 0 of the More dialog writes the email.
        Host.chooseItem(0);
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@trollapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aFaceAddedBeforeTheSurfaceExistsIsKeptForTheFirstDraw() throws Exception {
        Main main = FaceEditTest.withPhoto();
        FaceEditTest.addFace(main, 0);
        // Adding from row 0 keeps exactly one entry in faces.
        assertEquals(1, ((FaceView) main.findViewById(R.id.iImage)).faces.size());
    }
}
