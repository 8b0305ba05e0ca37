/*
 * Loads pictures into Main from the gallery and the camera and checks which are shown, which are
 * refused and which make the screen restart. Each result is read from the FaceView bitmap after
 * Host.redraw reports the 320x318 surface.
 */
package org.daldalix.trollfacelite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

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
public class PhotoTest {

    /**
     * Gallery files are written under DCIM on external storage; Media maps their URIs to these
     * paths.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");

    @Test
    public void aPictureFromTheGalleryIsShownAndFindsNoFaceHere() throws Exception {
        Main main = Host.launch();
        File photo = Host.picture(new File(pictures, "p.png"), 200, 400, Color.BLUE);
        Intent chooser = Host.pickFromGallery(main, photo.getPath());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iImage).getVisibility());
        // A plain blue picture holds no face, so the load ends with this toast.
        assertEquals("Hey dude, I can't find any face here", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, Host.redraw(main).getPixel(160, 159));
    }

    @Test
    public void aPictureWithNoPathIsRefused() {
        Main main = Host.launch();
        // With no path, Media returns no DATA row, the load is refused and the image view stays
        // hidden.
        Host.pickFromGallery(main, null);
        assertEquals("I can't load this picture", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iImage).getVisibility());
    }

    @Test
    public void aPictureUnder100PixelsWideRestartsTheScreen() throws Exception {
        Main main = Host.launch();
        // 99 px is one under the 100 px width limit.
        Host.pickFromGallery(main, Host.picture(new File(pictures, "s.png"), 99, 200, Color.RED).getPath());
        AlertDialog tooSmall = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tooSmall).getMessage().toString().contains("too small"));
        tooSmall.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted work run; OK then finishes Main and starts Main anew.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureFromTheCameraIsLoadedFromItsFile() throws Exception {
        Main main = Host.launch();
        main.findViewById(R.id.bPicture).performClick();
        File file = new File("/sdcard/trollfacetemp.jpg");
        file.getParentFile().mkdirs();
        Host.chooseItem(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.fromFile(file), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file is written only after the capture intent is checked, as a camera would, and
        // holds PNG data under a .jpg name.
        Host.picture(file, 200, 400, Color.GREEN);
        // The result carries no data, so the picture must come from the EXTRA_OUTPUT file.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Color.GREEN, Host.redraw(main).getPixel(160, 159));
    }

    @Test
    public void aLandscapePictureFillsTheHeightAndAPortraitOneAfterItStartsAtTheLeft() throws Exception {
        Main main = Host.launch();
        Host.pickFromGallery(main, Host.picture(new File(pictures, "l.png"), 600, 400, Color.RED).getPath());
        Bitmap shown = Host.redraw(main);
        // At height 318, the 600x400 picture would be 477 wide by the same ratio, past both side
        // edges, so all four checked points are red.
        assertEquals(Color.RED, shown.getPixel(160, 1));
        assertEquals(Color.RED, shown.getPixel(160, 316));
        assertEquals(Color.RED, shown.getPixel(0, 159));
        assertEquals(Color.RED, shown.getPixel(319, 159));
        Host.pickFromGallery(main, Host.picture(new File(pictures, "p.png"), 200, 400, Color.BLUE).getPath());
        // A second pick replaces the first; 200x400 at width 320 would be 640 high, so this one
        // spans the width from the left edge.
        shown = Host.redraw(main);
        assertEquals(Color.BLUE, shown.getPixel(0, 159));
        assertEquals(Color.BLUE, shown.getPixel(319, 159));
    }

    @Test
    @Config(qualifiers = "h700dp")
    public void aPortraitPictureThatAlreadyHasTheViewsSizeStaysShown() throws Exception {
        Main main = Host.launch();
        Host.pickFromGallery(main, Host.picture(new File(pictures, "v.png"), 320, 548, Color.BLUE).getPath());
        // 274 is half of the picture's 548 height.
        assertEquals(Color.BLUE, Host.redraw(main).getPixel(160, 274));
    }
}
