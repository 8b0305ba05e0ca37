/*
 * Drives face editing end to end through Main under Robolectric, with native graphics and Host's
 * surface shadow. withPhoto loads a blue gallery picture and reports the surface size, addFace
 * opens the picker and taps a row, and the touch helpers feed built MotionEvents straight into
 * FaceView. Checks then read FaceView's faces list, its currentFace and the pixels of its
 * getBitmap. The 320x318 surface puts the middle at (160, 159), where a new face lands. MainTest
 * and SaveShareTest reuse withPhoto and addFace.
 */
package org.daldalix.trollfacelite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ImageView;

import java.io.File;

import org.daldalix.trollface.dialog.FaceDialog;
import org.daldalix.trollface.extension.FaceView;
import org.daldalix.trollface.model.FaceSurface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renlabex.trollfacelite.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditTest {

    /**
     * Plain colour of the gallery picture, checked wherever no face covers the photo.
     */
    static final int PHOTO = Color.BLUE;

    /** Main with a 320x318 blue photo from the gallery. */
    static Main withPhoto() throws Exception {
        Main main = Host.launch();
        // The file is 200x400; the 320x318 shown size comes from the surface change below, not
        // from the file.
        File photo = Host.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/p.png"), 200, 400, PHOTO);
        Host.pickFromGallery(main, photo.getPath());
        Host.redraw(main);
        return main;
    }

    /** Face, then a tap on the picker's row. */
    static FaceDialog addFace(Main main, int row) {
        main.findViewById(R.id.bFace).performClick();
        FaceDialog dialog = (FaceDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lFaces);
        // performItemClick calls the list's item listener directly with position row and id 0, so
        // no layout or real tap is needed.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return dialog;
    }

    private static void touch(FaceView view, int action, float... xy) {
        // With no ids given, each finger's id equals its place: 0, then 1.
        touch(view, action, new int[] {0, 1}, xy);
    }

    /** A touch whose fingers carry the given pointer ids. */
    private static void touch(FaceView view, int action, int[] ids, float... xy) {
        // Coordinates come in x, y pairs, so six values make three fingers; ids must hold at least
        // that many entries or the loop throws.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // onTouchEvent is called directly, skipping dispatch; ACTION_POINTER_2_DOWN and
        // ACTION_POINTER_1_UP carry the finger's place (1 and 0) inside the action.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers, the second with the given id, on the face at (100, 120), from one spacing to another, then up. */
    private static void pinch(FaceView view, int secondId, float from, float to) {
        int[] ids = {0, secondId};
        touch(view, MotionEvent.ACTION_DOWN, 100, 120);
        // The spacing along x goes from "from" to "to" pixels, so the face is scaled by to/from:
        // 40 then 60 turns an 80 px face into 120.
        touch(view, MotionEvent.ACTION_POINTER_2_DOWN, ids, 100, 120, 100 + from, 120);
        touch(view, MotionEvent.ACTION_MOVE, ids, 100, 120, 100 + to, 120);
        // Only the first finger is reported at ACTION_UP; the second never gets its own
        // pointer-up.
        touch(view, MotionEvent.ACTION_UP, 100, 120);
    }

    @Test
    public void thePickerListsTheFacesAndATapAddsTheFullSizeFaceInTheMiddle() throws Exception {
        Main main = withPhoto();
        FaceDialog dialog = addFace(main, 2);
        ListView list = dialog.findViewById(R.id.lFaces);
        // 36 faces in the picker; row 2 is named Happy, and its preview is 40 px wide, half the 80
        // px face that is added.
        assertEquals(36, list.getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Happy", ((TextView) row.findViewById(R.id.tName)).getText().toString());
        assertEquals(40, ((ImageView) row.findViewById(R.id.iFace)).getDrawable().getIntrinsicWidth());
        assertFalse(dialog.isShowing());
        FaceView view = main.findViewById(R.id.iImage);
        FaceSurface face = view.currentFace;
        assertEquals(1, view.faces.size());
        assertEquals(80, face.getWidth());
        // (160, 159) is the middle of the 320x318 surface: 320/2 and 318/2.
        assertEquals(160, face.getX());
        assertEquals(159, face.getY());
        // Pixel (40, 40) of the decoded troll3 drawable is compared with the picture's middle,
        // where that face's centre sits.
        int colour = BitmapFactory.decodeResource(main.getResources(), R.drawable.troll3).getPixel(40, 40);
        assertEquals(colour, view.getBitmap().getPixel(160, 159));
        // 45 px above the middle is past the face's half-size of 40, so the photo shows there.
        assertEquals(PHOTO, view.getBitmap().getPixel(160, 159 - 45));
    }

    @Test
    public void cancelAddsNothingAndWithoutAPhotoThereIsNoPicker() throws Exception {
        Main main = Host.launch();
        main.findViewById(R.id.bFace).performClick();
        assertEquals("Select a picture before to save", ShadowToast.getTextOfLatestToast());
        // The launch's rating prompt may be the latest dialog, so the check is that it is no
        // FaceDialog rather than that no dialog exists.
        assertFalse(ShadowDialog.getLatestDialog() instanceof FaceDialog);
        main = withPhoto();
        main.findViewById(R.id.bFace).performClick();
        FaceDialog dialog = (FaceDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, ((FaceView) main.findViewById(R.id.iImage)).faces.size());
    }

    @Test
    public void aFaceIsSelectedDraggedAndPinched() throws Exception {
        Main main = withPhoto();
        addFace(main, 0);
        FaceView view = main.findViewById(R.id.iImage);
        FaceSurface face = view.currentFace;
        // (170, 150) lies inside the 80 px face centred at (160, 159), so this down selects it.
        touch(view, MotionEvent.ACTION_DOWN, 170, 150);
        assertTrue(face.isTouched());
        touch(view, MotionEvent.ACTION_MOVE, 100, 120);
        // The face's centre moves to the finger itself, not keeping the 10 and -9 px offset of the
        // grab.
        assertEquals(100, face.getX());
        assertEquals(120, face.getY());
        touch(view, MotionEvent.ACTION_UP, 100, 120);
        assertEquals(80, face.getWidth());
        pinch(view, 1, 40, 60);
        // 60/40 = 1.5, so 80 becomes 120 in both directions.
        assertEquals(120, face.getWidth());
        assertEquals(120, face.getHeight());
        // 120 px pinched to 0.4 is 48, no more than 60, so the bump makes the zoom 0.9.
        pinch(view, 1, 100, 40);
        assertEquals(108, face.getWidth());
        // A down away from every face leaves none selected.
        touch(view, MotionEvent.ACTION_DOWN, 300, 300);
        assertFalse(face.isTouched());
    }

    @Test
    public void fingersAreReadByTheirIdsNotTheirPlaces() throws Exception {
        Main main = withPhoto();
        addFace(main, 0);
        FaceView view = main.findViewById(R.id.iImage);
        FaceSurface face = view.currentFace;
        // The first finger lifts and the second, id 1 at place 0, drags on.
        touch(view, MotionEvent.ACTION_DOWN, 160, 159);
        // The second finger, id 1, goes down 40 px right of the first.
        touch(view, MotionEvent.ACTION_POINTER_2_DOWN, 160, 159, 200, 159);
        // Place 0, id 0, lifts; the event still lists both fingers.
        touch(view, MotionEvent.ACTION_POINTER_1_UP, 160, 159, 200, 159);
        // Only id 1 remains, now at place 0.
        touch(view, MotionEvent.ACTION_MOVE, new int[] {1}, 100, 120);
        assertEquals(100, face.getX());
        assertEquals(120, face.getY());
        // The second finger carries id 2, as when the middle one of three has lifted.
        pinch(view, 2, 40, 60);
        assertEquals(120, face.getWidth());
    }

    @Test
    public void rotateShowsTheBarAtTheFacesAngleAndTheBarTurnsIt() throws Exception {
        Main main = withPhoto();
        View rotate = main.findViewById(R.id.bRotate);
        SeekBar bar = main.findViewById(R.id.barRotate);
        rotate.performClick();
        // With no face yet, the button leaves the bar hidden.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        addFace(main, 0);
        FaceView view = main.findViewById(R.id.iImage);
        view.currentFace.setDegree(-90);
        rotate.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Bar and angle differ by 180: degree -90 shows as progress 90.
        assertEquals(90, bar.getProgress());
        bar.setProgress(270);
        // Progress 270 minus 180 gives degree 90.
        assertEquals(90, view.currentFace.getDegree());
        rotate.performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void deleteRemovesTheCurrentFace() throws Exception {
        Main main = withPhoto();
        addFace(main, 0);
        addFace(main, 1);
        FaceView view = main.findViewById(R.id.iImage);
        FaceSurface second = view.currentFace;
        main.findViewById(R.id.bDelete).performClick();
        assertEquals(1, view.faces.size());
        // The current face, the second one added, is the one removed.
        assertFalse(view.faces.contains(second));
        main.findViewById(R.id.bDelete).performClick();
        // The next delete also removes the face left over.
        assertEquals(0, view.faces.size());
        // With no face left, the middle shows the photo again.
        assertEquals(PHOTO, view.getBitmap().getPixel(160, 159));
    }
}
