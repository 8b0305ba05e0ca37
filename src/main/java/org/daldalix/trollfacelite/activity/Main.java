/*
 * Screen that builds a photo editor around a FaceView: a source dialog opens the camera or the
 * gallery, onActivityResult decodes the picture and hands it to the view, and the face, rotate,
 * delete, save and share buttons act only once the view has been made visible. Save and share
 * write the view's export buffer as JPEG into a folder on external storage, and only after
 * isLocked, which counts uses per calendar day in shared preferences, lets them through. The
 * view's drawing area is set once in onCreate: the display size minus a fixed band converted from
 * dp.
 */
package org.daldalix.trollfacelite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.renlabex.trollfacelite.R;
import org.daldalix.trollface.dialog.FaceDialog;
import org.daldalix.trollface.dialog.RateDialog;
import org.daldalix.trollface.extension.FaceView;

public class Main extends Activity {

    /**
     * Last decoded picture, passed to the view, which recycles it after scaling.
     */
    public Bitmap photo;
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int CAMERA_REQUEST = 2;
    private Button bAdd;
    private Button bSave;
    private Button bFace;
    private Button bDelete;
    private Button bShare;
    private Button bMore;
    private Button bRotate;
    
    private SeekBar barRotate;
    private FaceView iImage;
    /**
     * Both use the default shared preferences; editor writes and prefer reads.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences prefer;
    /**
     * Preference keys for the daily use counter and the day that counter belongs to.
     */
    private String count = "counter";
    private String date = "date";
    public AlertDialog sourceAlert;

    /**
     * One handler shared by each face dialog; it receives the chosen drawable's resource id.
     */
    private FaceDialog.ResponseHandler handler;
    
    public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            setContentView(R.layout.main);

            //Create a folder into your SD
            File f = new File(Environment.getExternalStorageDirectory()+
            java.io.File.separator+"trollface");
            // Creates the folder that save and share write into; mkdir creates only this last
            // level.
            if(!f.exists()){
            	f.mkdir();
            }


            editor = PreferenceManager.getDefaultSharedPreferences(Main.this).edit();
            prefer = PreferenceManager.getDefaultSharedPreferences(Main.this);

            iImage = findViewById(R.id.iImage);

            bAdd = findViewById(R.id.bPicture);
            bSave = findViewById(R.id.bSave);
            bShare = findViewById(R.id.bShare);
            bFace = findViewById(R.id.bFace);
            bDelete = findViewById(R.id.bDelete);
            bMore = findViewById(R.id.bMore);

            bRotate = findViewById(R.id.bRotate);

            barRotate = findViewById(R.id.barRotate);

            
        	AdView adView = this.findViewById(R.id.adView);
        	AdRequest request = new AdRequest();
        	adView.loadAd(request);
        	
        	// Every button treats "still invisible" as "no photo loaded yet".
        	iImage.setVisibility(View.INVISIBLE);
        	
        	final CharSequence[] items = {"Take a picture", "Select from Gallery"};
        	AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        	builder.setTitle("Source");
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int item) {
        	        	startSource(item);
        	    }
        	});
        	sourceAlert = builder.create();          
        	
        	
        	/*** OVERLAY ****/
        	Display display = getWindowManager().getDefaultDisplay();
        	int width = display.getWidth();

        	//Change the 152 for other menu
        	
        	int actionHeight = getPxFromDpi(getApplicationContext(), 152) ;

        	// Height of the drawing area: display height minus 152 dp in pixels; at density 2 that
        	// is 304 px, so a 1280 tall display leaves 976.
        	int height = display.getHeight() - actionHeight;

        	// Has to run before a photo is set or the view draws, because it allocates the view's
        	// export buffer.
        	iImage.setDimension(width , height);
        	
        	//DIALOG HANDLER RESPONSE
        	
        	handler = new FaceDialog.ResponseHandler(){

				@Override
				public void onResponse(int res) {
					// The new sticker appears at the view's current spawn point: the screen
					// centre, a detected face, or the last drag point.
					iImage.setReady(true);
		    		iImage.addFace(BitmapFactory.decodeResource(Main.this.getResources(), res));
				}

        	};
        	
        	bMore.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {             
        	            	
        	        	final CharSequence[] items = {"Contact Us"};
        	        	AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        	        	builder.setTitle("More info");
        	        	builder.setItems(items, new DialogInterface.OnClickListener() {
        	        	    public void onClick(DialogInterface dialog, int item) {
        	        	        	startMore(item);
        	        	    }
        	        	});
        	        	AlertDialog alert = builder.create();
        	        	alert.show();      	       
        		}
        	});    	
        	
        	// Opens the sticker picker; the shared handler adds whatever is picked.
        	bFace.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			
        			if(iImage.getVisibility() == View.INVISIBLE){
        		   		 Toast.makeText(Main.this , "Select a picture before to save" , 10).show();
        			}else{
        				
	        			FaceDialog dialog = new FaceDialog(v.getContext());
	        			dialog.show();      	       
	                    dialog.setHandler(handler);
        			
        			}
        		}
        	});
        	
        	bRotate.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			if(iImage.getVisibility() == View.INVISIBLE){
        				Toast.makeText(Main.this , "Select a picture before to save" , 10).show();
        			}else{
	        			// Rotate mode only toggles when a face exists; while it is on, the bar is
	        			// shown at the current face's degree and one-finger dragging is off.
	        			if(iImage.isReady){
	        				
	        				iImage.setRotating(!iImage.isRotating());
	        				
	        				if(iImage.isRotating()){
	        					barRotate.setVisibility(View.VISIBLE);
	        					// Bar progress is the degree plus 180, so 30 degrees puts the
	        					// thumb at 210.
	        					barRotate.setProgress(degreeToBar(iImage.getDegree()));
	        				
	        				}else{
	        					barRotate.setVisibility(View.INVISIBLE);
	        				}
	        			}
        			}
        		}
        	});
        	
        	bSave.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			if(iImage.getVisibility() == View.INVISIBLE){
        				Toast.makeText(Main.this , "Select a picture before to save" , 10).show();
        			}else{
	        			// When isLocked allows a save it also counts it.
	        			if(!isLocked()){
	        				Date now = new Date();
	        				// Day, month, hour and minute: two saves in the same minute get the
	        				// same name and the second overwrites the first.
	        				String stamp = (String) DateFormat.format("ddMM-hhmm", now);

	        				File f = new File(Environment.getExternalStorageDirectory()+
	        						java.io.File.separator+"trollface/trollface"+stamp + ".jpg");

	        				// The export buffer holds the last drawn frame, with faces but without
	        				// the selection border.
	        				Bitmap b = iImage.getBitmap();

	        				try {
	        					OutputStream fOut = new FileOutputStream(f);
	        					b.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	        					fOut.flush();
	        					fOut.close();

	        					Toast.makeText(Main.this , "The image has been saved as " + stamp + ".jpg" , 10).show();
	        				} catch (IOException e) {
	        					e.printStackTrace();
	        					Toast.makeText(Main.this , "The image could not be saved" , 10).show();
	        				}
	        			}else{
	        				displayLocked();
	        			}	 
        			}
        		}
        	});
        	
        	bShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                	if(iImage.getVisibility() == View.INVISIBLE){
   				 		Toast.makeText(Main.this , "Select a picture before to share" , 10).show();
                	}else{
	            		if(!isLocked()){

	            			// Each share overwrites the same file before its URI goes to the
	            			// chooser.
	            			File f = new File(Environment.getExternalStorageDirectory()+
	       				    java.io.File.separator+"trollface/share.jpg");

	      				    Bitmap b = iImage.getBitmap();


	      			        try {
	      			            OutputStream fOut = new FileOutputStream(f);
	      			            b.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	      			            fOut.flush();
	      			            fOut.close();

	      			            Toast.makeText(Main.this , "The image has been saved into your sd" , 10).show();

	                	        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	                	        Uri screenshotUri = Uri.fromFile(f);

	                	        sharingIntent.setType("image/jpeg");
	                	        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
	                	        startActivity(Intent.createChooser(sharingIntent, "Share image using"));


	      			        } catch (IOException e) {
	      			            e.printStackTrace();
	      			            Toast.makeText(Main.this , "The image could not be shared" , 10).show();
	      			        }
	            		}else{
	            			displayLocked();
	            		}
                	}
                }
        	});
        	
        	bAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	sourceAlert.show();     	    
                }
        	});
        	
        	bDelete.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View arg0) {
        			if(iImage.getVisibility() == View.INVISIBLE){
        				Toast.makeText(Main.this , "Select a picture before to save" , 10).show();
        			}else{
	        			// removeFace doesn't repaint, so update follows it.
	        			iImage.removeFace();  
	    			 	iImage.update();
        			}
        		}

        	});
        	
        	barRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                  public void onStopTrackingTouch(SeekBar seekBar) {
                  }
                  public void onStartTrackingTouch(SeekBar seekBar) {
                  }
                  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                	  // Also fires when the rotate button sets a new progress, which writes that
                	  // same degree back to the current face.
                	  iImage.setDegree(barToDegree(progress));
                  }
            });

        	//RATE ME

        	if(prefer.getInt("trollface_num", 0) % 5 == 0 && ! prefer.getBoolean("trollface_rate", false)){

        		// The count is read before this launch is added, so the first launch (count 0) and
        		// every fifth one after it show the dialog, unless trollface_rate is stored as
        		// true.
        		RateDialog dialog = new RateDialog(Main.this);
				dialog.show();

        	}

        	// Counts this launch after the rate check has read the old value.
        	editor.putInt("trollface_num", prefer.getInt("trollface_num", 0) + 1);
        	editor.commit();

    }


    	/**
    	 * Modal notice shown when isLocked refuses; its only button dismisses it.
    	 */
    	public void displayLocked(){
    		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	        	builder.setMessage("The lite version is limited.\n\n" +
	        			"You can't save or share anymore until the next day.\n\n" +
	        			"Buy the unlimited version to remove this lock.")
	        	       .setCancelable(false)
	        	       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	        	   dialog.dismiss();
	        	           }
	        	       });
	        	
	        	AlertDialog alert = builder.create();
	        	alert.show();     
    	}

    	/**
    	 * The first call on a new day stores the day, resets the counter to 0 and allows; later
    	 * calls that day allow and add one while the counter is under 5, then refuse, so six uses
    	 * pass per day. The day is compared as a dd.MM.yyyy string.
    	 */
    	public boolean isLocked(){
    		Date now = new Date();
    		String today = DateFormat.format("dd.MM.yyyy", now).toString();

    		//If today is different from the last use, set 0 actions
    		if(!prefer.getString(date, "").equals(today)){
    			editor.putString(date, today);
    			editor.putInt(count, 0);
    			editor.commit();
    			return false;
    		}else{
    			if(prefer.getInt(count, 0) < 5){
    				editor.putInt(count, prefer.getInt(count, 0) + 1);
    				editor.commit();
    				return false;
    			}else{
    				return true;
    			}
    		}

    	}

    	/**
    	 * Hands the URI to whatever activity handles ACTION_VIEW for it.
    	 */
    	public void openActionView(String uri){
    		Intent updateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    		startActivity(updateIntent);

    	}

    	/**
    	 * Item 0 is the More dialog's only entry; it opens a send intent with a fixed recipient
    	 * and subject.
    	 */
    	public void startMore(int n){
    		if(n == 0){//Contact Us
    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    			emailIntent.setType("plain/text");
    			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@trollapp.example"});
    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[APP] TrollFace - ");
    			startActivity(emailIntent);
    		}
    	}

        /**
         * Item 0 asks a camera app to write the shot to a fixed file, which onActivityResult then
         * decodes; any other item opens a chooser for image content.
         */
        public void startSource(int n){
        	if(n == 0){//Camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String filename = "/sdcard/trollfacetemp.jpg";
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filename)));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
        	}else{//Gallery
        		Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        	}

        }

        /**
         * Cancelled results are ignored. Otherwise the old photo is freed, the new one is decoded
         * from a gallery path or the camera file, and a picture narrower than 100 pixels is
         * refused; anything else goes to the view.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_OK) {

            	if(photo!= null){
            		photo.recycle();
            		photo = null;
            	}

        		if (requestCode == SELECT_PICTURE) {
        			Uri selectedImageUri = data.getData();
                    // getPath turns the content URI into a file path; it is called twice here,
                    // once to test and once to decode.
                    if(getPath(selectedImageUri)!=null){
                    	photo=BitmapFactory.decodeFile( getPath(selectedImageUri) );
                    }else{
                    	Toast.makeText(getApplicationContext(), "I can't load this picture" , 10).show();
                    	return;
                    }
       			}

                if (requestCode == CAMERA_REQUEST) {

                	// Reads back the file that startSource told the camera to write; the two paths
                	// must match.
                	photo=BitmapFactory.decodeFile("/sdcard/"+"trollfacetemp.jpg");
          			}

            	//Hey dude please use a correct picture
                if(photo != null && photo.getWidth() < 100){
	        		// Pressing the dialog's button finishes this activity and starts a fresh one.
	        		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	        	builder.setMessage("The image that you selected is too small, please use another one.")
	        	       .setCancelable(false)
	        	       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	        	   Main.this.finish();
	        	        	   Intent next = new Intent(Main.this, Main.class);
	        	        	   startActivity(next);
	        	           }
	        	       });

	        	AlertDialog alert = builder.create();
	        	alert.show();   

            	}else{

            		iImage.setImage(photo);
            	}
            	// From here the buttons treat a photo as loaded.
            	iImage.setVisibility(View.VISIBLE);


            }

    }

            /**
             * Looks up the media store's data column for the URI; any exception, such as from an
             * empty or null cursor or a missing column, turns into null.
             */
            public String getPath(Uri uri)  {
                try{
                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(columnIndex);
                }catch(Exception e){
                    return null; 
                } 
        }
            
		/**
		 * Converts dp to pixels with the display density and truncates; 152 dp at density 1.5 is
		 * 228.
		 */
		public static int getPxFromDpi(final Context context, final int dp) {
			return (int) TypedValue
		            .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		            		dp, context.getResources().getDisplayMetrics());
		}     
		
		/**
		 * Inverse of degreeToBar: bar 0 is -180 degrees, 180 is 0 and 360 is 180.
		 */
		public int barToDegree(int p){
			return p - 180;
		}
		
		public int degreeToBar(int d){
			return d + 180;
		}
}
