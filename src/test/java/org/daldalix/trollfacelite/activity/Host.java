package org.daldalix.trollfacelite.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.daldalix.trollface.extension.FaceView;
import org.renlabex.trollfacelite.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** The phone's parts that the tests play: the display surface, the media provider, the camera and the user. */
public class Host {

    /** The display's surface: FaceView draws each frame into a fresh screen bitmap. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                // Each lock returns a canvas on a new 320x470 bitmap and ignores the dirty rect,
                // so what is drawn to the screen cannot be read back; tests read
                // FaceView.getBitmap instead.
                return new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The media provider: maps its URIs to files through the DATA column and scans files for the camera. */
    public static class Media extends ContentProvider {
        /**
         * Static and only ever added to; its size numbers the next URI in pickFromGallery.
         */
        static final Map<Uri, String> paths = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // An unknown URI gets a cursor with the DATA column but no row, which is how a null
            // path ends up with no DATA.
            if (paths.containsKey(uri)) cursor.addRow(new Object[] {paths.get(uri)});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored: arg is read as a file path and returned as a
            // file URI under EXTRA_STREAM.
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        /**
         * Every URI reports image/jpeg, even for the PNG files that picture writes; insert, delete
         * and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Main launch() {
        Robolectric.setupContentProvider(Media.class, "media");
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** A picture file of one colour, written as a camera or the gallery would. */
    static File picture(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // mkdirs creates nested folders such as DCIM; a bare file name with no parent would make
        // getParentFile null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality 100, so the file holds exactly the given
            // colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user picks a picture through Picture, "Select from Gallery" and the gallery; a null path has no DATA. */
    static Intent pickFromGallery(Main main, String path) {
        main.findViewById(R.id.bPicture).performClick();
        // Item 1 of the picture dialog is Select from Gallery.
        chooseItem(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Numbered by the map's size, so a null path, which adds nothing, leaves the next pick the
        // same number.
        Uri uri = Uri.parse("content://media/external/images/media/" + Media.paths.size());
        if (path != null) Media.paths.put(uri, path);
        // Delivers RESULT_OK with the URI as data to Main, as if the chooser had returned.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return chooser;
    }

    /** The surface changes, as when the view is shown, and FaceView redraws; returns the export buffer. */
    static Bitmap redraw(Main main) {
        FaceView view = main.findViewById(R.id.iImage);
        ((FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(0, 320, 318);
        return view.getBitmap();
    }

    static void chooseItem(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling the main looper runs the work the item click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
