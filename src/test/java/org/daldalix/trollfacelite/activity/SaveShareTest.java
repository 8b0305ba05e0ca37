/*
 * Checks Main's Save and Share buttons after withPhoto. Each writes a JPEG into the trollface
 * folder on external storage, the lite daily limit stops further writes, and without a photo only
 * a toast appears. Files are counted and deleted after each step, so every step must write exactly
 * one.
 */
package org.daldalix.trollfacelite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renlabex.trollfacelite.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "trollface");

    /**
     * JPEG is lossy, so colours match when each of red, green and blue differs by less than 16.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private static String stamp() {
        // hh is the 12-hour clock, so 14:05 and 2:05 give the same stamp.
        return new SimpleDateFormat("ddMM-hhmm").format(new Date());
    }

    private int removeWrittenFiles() {
        File[] files = folder.listFiles();
        for (File f : files) f.delete();
        // The folder must exist, since listFiles gives null otherwise and the loop would throw.
        return files.length;
    }

    @Test
    public void saveWritesTheFaceOnThePhotoAsAJpegNamedByDayAndMonth() throws Exception {
        Main main = FaceEditTest.withPhoto();
        FaceEditTest.addFace(main, 0);
        String before = stamp();
        main.findViewById(R.id.bSave).performClick();
        String name = ShadowToast.getTextOfLatestToast().replace("The image has been saved as ", "");
        // A minute may turn during the save, so the stamp taken before or after is accepted.
        assertTrue(name.equals(before + ".jpg") || name.equals(stamp() + ".jpg"));
        // The toast names the file without the trollface prefix it has on disk.
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, "trollface" + name).getPath());
        assertEquals(320, saved.getWidth());
        // The saved picture has the surface's 320x318 size, not the 200x400 size of the source.
        assertEquals(318, saved.getHeight());
        int face = BitmapFactory.decodeResource(main.getResources(), R.drawable.troll1).getPixel(40, 40);
        assertTrue(near(face, saved.getPixel(160, 159)));
        // (20, 20) lies outside the face and keeps the photo's blue.
        assertTrue(near(FaceEditTest.PHOTO, saved.getPixel(20, 20)));
    }

    @Test
    public void shareWritesShareJpgAndOffersItToSend() throws Exception {
        Main main = FaceEditTest.withPhoto();
        main.findViewById(R.id.bShare).performClick();
        File share = new File(folder, "share.jpg");
        assertTrue(near(FaceEditTest.PHOTO, BitmapFactory.decodeFile(share.getPath()).getPixel(160, 159)));
        // The started activity is a chooser wrapping the send.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(share), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theLiteVersionAllowsSixSavesAndSharesADay() throws Exception {
        Main main = FaceEditTest.withPhoto();
        for (int i = 0; i < 6; i++) {
            // Saves and shares alternate and share one count: six writes in all.
            main.findViewById(i % 2 == 0 ? R.id.bSave : R.id.bShare).performClick();
            assertEquals(1, removeWrittenFiles());
        }
        main.findViewById(R.id.bShare).performClick();
        main.findViewById(R.id.bSave).performClick();
        // The seventh and eighth presses write nothing and show the limit dialog.
        assertEquals(0, removeWrittenFiles());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The lite version is limited."));
        // An older stored date makes this a new day, so the count starts over and one more save
        // goes through.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("date", "01.01.2000").commit();
        main.findViewById(R.id.bSave).performClick();
        assertEquals(1, removeWrittenFiles());
    }

    @Test
    public void withoutAPhotoNothingIsSavedOrShared() {
        Main main = Host.launch();
        main.findViewById(R.id.bSave).performClick();
        assertEquals("Select a picture before to save", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.bShare).performClick();
        assertEquals("Select a picture before to share", ShadowToast.getTextOfLatestToast());
        assertEquals(0, removeWrittenFiles());
        // With no photo, the counter is never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("counter"));
    }
}
