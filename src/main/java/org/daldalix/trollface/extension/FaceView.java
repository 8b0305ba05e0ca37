/*
 * Shows a photo, scaled to the drawing area and turned a quarter turn when it is wider than tall,
 * with movable, resizable and rotatable sticker faces on top, and copies each frame into an
 * offscreen bitmap that getBitmap returns for export. setDimension has to run before anything
 * draws, because it allocates that bitmap and sets the size photos are scaled to. setImage then
 * scales the photo, runs face detection and places a sticker at the detected eye midpoint. Touch
 * handling picks a face by its hit box, drags it with one finger and resizes it on release from a
 * pinch ratio.
 */
package org.daldalix.trollface.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.ArrayList;

import org.renlabex.trollfacelite.R;
import org.daldalix.trollface.model.FaceSurface;

/**
 * Draws a photo and its sticker faces both to the screen and into an offscreen buffer used for
 * export. It repaints by locking its own holder, so every state change has to call redraw to
 * become visible.
 */
public class FaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Scaled copy of the current photo; the view owns it and recycles it when setImage gets a new
	 * image.
	 */
	private Bitmap bitmap;
	/**
	 * Drawing area passed to setDimension, not the view's measured size; setImage scales photos
	 * against it.
	 */
	private int width;
	private int height;
	/**
	 * Either 0 or 90, set by setImage; onDraw rotates the photo by this many degrees about the
	 * scaled bitmap's centre.
	 */
	private int rotationPicture = 0;
	
	/**
	 * Point where addFace places a new face: setDimension resets it to the area's centre, setImage
	 * moves it to a detected eye midpoint, and one-finger drags move it to the finger.
	 */
	private int xTouch1 = 20;
	private int yTouch1 = 20;

	private int xTouch2 = 20;
	private int yTouch2 = 20;
	
	/**
	 * Working size of the current face; reloaded from currentFace on each touch event while ready
	 * and multiplied by zoom when the finger lifts.
	 */
	private int widthFace;
	private int heightFace;
	
	private boolean isMultiTouch = false;
	private boolean isZoom = false;
	/**
	 * Pinch ratio (new finger spacing over starting spacing), shown live only on the touched face
	 * and folded into the face size on release, then reset to 1.
	 */
	private float zoom = 1;
	
	/**
	 * Pixel offsets for drawing the photo, computed in setImage.
	 */
	private int fromTop = 0;
	private int fromLeft = 0;
	
	/**
	 * Finger spacing taken when the second pointer lands; the base of the zoom ratio.
	 */
	private float oldDist = 0f;
	
	/**
	 * Gates face drawing and the face parts of onTouchEvent, which reads faces at idFaces whenever
	 * this is true; addFace sets it and removeFace clears it when the list empties.
	 */
	public boolean isReady = false;
	
	public ArrayList<FaceSurface> faces = new ArrayList<FaceSurface>();
	/**
	 * Index in faces of the face that touches and removeFace act on.
	 */
	public int idFaces = 0;
	public FaceSurface currentFace = null;
	private boolean isRotating = false;
	private int degree = 0;
	/**
	 * Makes the hit test stop at its first match, so at most one face, the earliest in the list,
	 * becomes touched.
	 */
	private boolean isSelected = false;
	
	// Variables to export the surface
	private Bitmap buffer;
	
	public FaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true); 
	}

	public FaceView(Context context,AttributeSet attrs) {
	   super(context, attrs);
	   getHolder().addCallback(this);
	   setFocusable(true);
	}

	/**
	 * Called by redraw with the locked surface canvas. Each step is done on both the screen canvas
	 * and a canvas over buffer, so buffer keeps the last frame without the red selection border,
	 * which goes to the screen only; buffer must already exist.
	 */
	protected void onDraw(Canvas canvas) {
		// Second canvas mirrors the drawing into the export buffer
		Canvas bufferCanvas = new Canvas(buffer);
		bufferCanvas.drawColor(Color.BLACK);	
		super.onDraw(canvas);
		if(bitmap!=null){
				canvas.drawColor(Color.BLACK);
				canvas.save();
				
				bufferCanvas.save();
				
				// The pivot is the scaled bitmap's centre, while the bitmap itself is drawn at
				// fromLeft and fromTop.
				canvas.rotate(rotationPicture, bitmap.getWidth()/2, bitmap.getHeight() / 2);
				bufferCanvas.rotate(rotationPicture, bitmap.getWidth()/2, bitmap.getHeight() / 2);
				canvas.drawBitmap(bitmap, fromLeft , fromTop, null);
				bufferCanvas.drawBitmap(bitmap, fromLeft , fromTop, null);
				canvas.restore();
				
				bufferCanvas.restore();
		}
   	 	Bitmap scaledFace;
   	 	if(isReady){
	   	 	for(int i =0;i < faces.size();i++){
	   	 		FaceSurface mFace = faces.get(i);
	   	 						
	   	 		canvas.save();
	   	 		
	   	 		bufferCanvas.save();		
				
				// Rotates about the face's point, so each face turns in place by its own degree.
				canvas.rotate(mFace.getDegree(), mFace.getX() , mFace.getY());
				bufferCanvas.rotate(mFace.getDegree(), mFace.getX() , mFace.getY());
				
				if(mFace.isTouched()){
					//Create a border
					Paint myPaint = new Paint();
					myPaint.setARGB(100, 255, 0, 0);
					myPaint.setStrokeWidth(10);
					canvas.drawRect(mFace.getX()-mFace.getWidth()/2, mFace.getY()-mFace.getHeight()/2, mFace.getX()+mFace.getWidth()/2, mFace.getY()+mFace.getHeight()/2, myPaint);	
					
					// Only the touched face previews the live zoom: at zoom 1.5 a 100 by 80 face
					// is drawn 150 by 120, still centred on its point; a new scaled bitmap is
					// built on every frame.
					scaledFace = Bitmap.createScaledBitmap(mFace.getImage() , (int) (mFace.getWidth() * zoom), (int) (mFace.getHeight() * zoom), true);
				}else{
					
					scaledFace = Bitmap.createScaledBitmap(mFace.getImage() , mFace.getWidth(), mFace.getHeight(), true);
				}
				// getX and getY are treated as the face centre, the same as the hit box in
				// onTouchEvent.
				canvas.drawBitmap(scaledFace, mFace.getX() - scaledFace.getWidth() /2  , mFace.getY() - scaledFace.getHeight() / 2 ,null);
				bufferCanvas.drawBitmap(scaledFace, mFace.getX() - scaledFace.getWidth() /2  , mFace.getY() - scaledFace.getHeight() / 2 ,null);

				canvas.restore();
				bufferCanvas.restore();
				
	   	 	}
	   	 	
   	 	}
	}

	/**
	 * Replaces the photo: scales it, picks rotation and offsets, runs face detection and finally
	 * recycles the passed image, so callers must not use it afterwards; null is ignored.
	 */
	public void setImage(Bitmap image){
	 if(image!=null){
		 if(bitmap !=null){
			 bitmap.recycle();
			 bitmap = null;
		 }
		 
		float widthScale=0;
		float heightScale=0;

		// A landscape image is drawn turned, so its height is scaled against the area's width and
		// its width against the area's height; a 1000 by 600 image in a 480 by 700 area gets
		// heightScale 510/600 = 0.85 and widthScale 0.7, giving 700 by 510.
		if(image.getWidth()>image.getHeight()){
			rotationPicture = 90;
			heightScale=(width+30)/(float)image.getHeight();
		    widthScale=height/(float)image.getWidth();
		}else{
			// Portrait and square images are stretched to exactly the area's width and height,
			// without keeping the aspect ratio.
			rotationPicture = 0;
			widthScale=width/(float)image.getWidth();
		    heightScale=height/(float)image.getHeight();
		}
		bitmap = Bitmap.createScaledBitmap(image, (int)(image.getWidth()*widthScale), (int)(image.getHeight()*heightScale), true);
		// createScaledBitmap returns the image itself when it already has the size, and the image
		// is recycled below.
		if(bitmap == image){
			bitmap = image.copy(image.getConfig(), false);
		}
		
		// Each picture starts from the top left; the offsets below centre it.
		fromLeft = 0;
		fromTop = 0;
		// Only the turned photo gets a horizontal offset, worked out from the area's height and
		// the bitmap's height.
		if(rotationPicture > 0){
			fromLeft = (height / 2) - (bitmap.getHeight()/2);
		}
		
		// Vertical centring applies only when the scaled bitmap is shorter than the area;
		// otherwise the photo stays at the top.
		if( bitmap.getHeight() < height){
			fromTop =(height / 2) - (bitmap.getHeight()/2) +20;
		}
		 /***** FACEDETECTOR ******/
		 
		 FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(),1);
		 // The detector looks for at most one face, so the array has one slot, which stays null
		 // when nothing is found.
		 FaceDetector.Face[] detectedFaces = new FaceDetector.Face[1];
		 detector.findFaces(bitmap,detectedFaces);

		 FaceDetector.Face detectedFace;
		 
		 // With no face found, the null slot makes getMidPoint throw and the catch shows a toast;
		 // with a face, the stock sticker is added at the eye midpoint, in scaled-bitmap
		 // coordinates.
		 for(int i=0;i<detectedFaces.length; i++){
			 detectedFace = detectedFaces[i];
			 try{
				 PointF eyesMidPoint = new PointF();
				 detectedFace.getMidPoint(eyesMidPoint);
				 Log.e("Face", i + " is not null");
				 
				 xTouch1 = (int)eyesMidPoint.x;
				 yTouch1 = (int)eyesMidPoint.y;

				 
				addFace(BitmapFactory.decodeResource(getResources(), R.drawable.troll1));
				 
			 }catch(Exception e){
				 Toast.makeText(getContext(), "Hey dude, I can't find any face here" , 20).show();
			 }
		 }
		 
	    // By now bitmap is a separate bitmap from image, so freeing the original leaves the drawn
	    // photo intact.
	    image.recycle();
	 }
	}
	
	
	/**
	 * Lets callers repaint after changes that don't repaint themselves, such as removeFace.
	 */
	public void update(){
		redraw();
	}
	
	/**
	 * Creates a face at its image's natural size, centred on the last touch or spawn point. It
	 * becomes currentFace, and idFaces points at it, but is not marked touched. It also sets the
	 * view ready so faces are drawn and touches are handled.
	 */
	public void addFace(Bitmap image){
		// The face starts at its image's natural size; the image is kept on the face and rescaled
		// on every draw.
		widthFace = image.getWidth();
	    heightFace= image.getHeight();
	    currentFace = new FaceSurface(xTouch1, yTouch1 , widthFace , heightFace);
	    currentFace.setImage(image);
		faces.add(currentFace);
		idFaces = faces.size() - 1;
		isReady =true;
		redraw();
	}
	
	public void setReady(boolean b){
		 isReady = b;
	}
	
	/**
	 * Besides storing the area, this allocates the ARGB export buffer at exactly that size and
	 * centres the next face's spawn point.
	 */
	public void setDimension(int widthD , int heightD){
		this.width = widthD;
		this.height = heightD;
		
		this.xTouch1 = this.width / 2;
		this.yTouch1 = this.height / 2;
		
		buffer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
	}
	
	 /** Determine the space between the first two fingers */
	 private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	 }
	 
	 public int getDegree(){
		 if(currentFace == null){
			 return 0;
		 }else{
			 return currentFace.getDegree();
		 }
		 
	 }
	 
	 /**
	  * Needs currentFace to be set; the rotation bar drives it through this method.
	  */
	 public void setDegree(int d){
		 currentFace.setDegree(d);
		 redraw();
	 }
	 
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
                     // Coordinates of the first pointer; if they can't be read, the event is not
                     // consumed.
                     int id =  event.getPointerId(0);
		 	    	int tX1 = 0;
		 	    	int tY1 = 0;
                     try{

                             tX1 = (int) event.getX(event.findPointerIndex(id));
                             tY1 = (int) event.getY(event.findPointerIndex(id));
                     }catch (Exception e){
                             return false;
                     }
                     
                     
                     if(isReady){
                    	 // Reloading currentFace and its size from idFaces on each event picks up
                    	 // changes made by addFace or removeFace.
                    	 currentFace = faces.get(idFaces);
                    	 
                    	 widthFace  = currentFace.getWidth();
                         heightFace = currentFace.getHeight();
                         
                    	 
                     }
                     
                     if(event.getPointerCount() > 1){
                    	isMultiTouch = true;
                     }else{
                    	 isMultiTouch = false;
                     }
                     
                     if(event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN){
                    	 oldDist = spacing(event);
                     }
                     
                     
                     // Select the face under the finger
                     if(event.getAction() == MotionEvent.ACTION_DOWN && isReady && !isMultiTouch){
                    	isSelected = false; 
                    	for(int i =0;i < faces.size();i++){
                    		FaceSurface mFace = faces.get(i);
                    		// The hit box is the face's unrotated rectangle around its centre; the
                    		// first face in list order that contains the point wins and every
                    		// other face is set untouched, so a tap on empty space deselects all
                    		// of them.
                    		if(tX1 >= mFace.getX() - mFace.getWidth() / 2 && tX1 <= mFace.getX() + mFace.getWidth() / 2 && tY1 >= mFace.getY() - mFace.getHeight() / 2 && tY1 <= mFace.getY() + mFace.getHeight() / 2 && !isSelected){
                    			idFaces = i;
                    			mFace.setTouched(true);
                    			 currentFace = mFace;
                    			 isSelected = true;
                    		}else{
                    			mFace.setTouched(false);
                    		}
                    	}
                     }
                     
                     
                     // Apply the pinch zoom to the current face
                     if(event.getAction() == MotionEvent.ACTION_UP && isReady){
        
                    	// A face at most 60 pixels wide gets an extra half step of zoom on each
                    	// release: a 50 wide face at zoom 1 becomes 75 wide. Wider faces take the
                    	// pinch ratio, which is still 1 after a plain tap.
                    	if(widthFace * zoom <= 60 ){
                    		zoom+=.5;
                    	}
                    	 
                    	 widthFace = (int) (widthFace * zoom);
                    	 heightFace = (int) (heightFace * zoom);
                    	 
                    	 Log.e("Done", "one");

                    	 currentFace.setWidth(widthFace);
                    	 currentFace.setHeight(heightFace);

                     	// Resetting keeps the next gesture starting from the size just stored on
                     	// the face.
                     	zoom = 1;
                    	 
                     }
                     
                     
                     
                     if(isMultiTouch){
                    	 if(event.getAction()==MotionEvent.ACTION_MOVE  && currentFace !=null && currentFace.isTouched()){
                    		 int id2 =  event.getPointerId(1);
                             int tX2 = (int) event.getX(event.findPointerIndex(id2));
                             int tY2 = (int) event.getY(event.findPointerIndex(id2));
                             
                    		 float newDist = spacing(event);
                    	
                    		 // The pinch ratio is only taken while the face, at the current zoom,
                    		 // is wider than 60 pixels.
                    		 if(widthFace * zoom > 60){
                    			 zoom = newDist/oldDist;
                    		 }
                    		
                    		
                    		 xTouch2 = tX2;
                    		 yTouch2 = tY2;
                    		 
                    		 
                    	 }
                    	
                     }else if(!isMultiTouch){
	   		    	// A one-finger drag moves the spawn point and, if a face is touched, that
	   		    	// face's centre; dragging does nothing while rotate mode is on.
	   		    	if(!isRotating &&  event.getAction() == MotionEvent.ACTION_MOVE ){
	   		    		   
	   		    		   xTouch1 = tX1;
	   		    		   yTouch1 = tY1;
	   		    		   
	   		    		   if(isReady && currentFace.isTouched()){
                        	currentFace.setX(xTouch1);
                        	currentFace.setY(yTouch1);
	   		    		   }
	   		    	}
   		    	
   		    	   
                     }
                    
                     // Every event repaints, whether or not anything changed.
                     redraw();
                     return true;

	    }

	 	// Implements SurfaceHolder.Callback
		public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
			redraw();
		}
	
		// Implements SurfaceHolder.Callback
		public void surfaceCreated( SurfaceHolder holder ) {
			
		}
	
		// Implements SurfaceHolder.Callback
		public void surfaceDestroyed( SurfaceHolder holder ) {
		}
	
	/**
	 * Returns the live export buffer itself; it holds the latest frame and the next redraw draws
	 * over it.
	 */
	public Bitmap getBitmap(){
		return buffer;
	}
		
	
	/**
	 * lockCanvas returns null while the surface does not exist, so only a canvas that was actually
	 * obtained is drawn and unlocked. surfaceChanged draws once the surface is there.
	 */
	private void redraw() {
		Canvas canvas = null;
		try {
			canvas = getHolder().lockCanvas( null );
			synchronized ( getHolder() ) {
				if ( canvas != null ) {
					onDraw( canvas );
				}
			}
		}finally {
			if ( canvas != null ) {
				getHolder().unlockCanvasAndPost( canvas);
			}
		}
	}

	 public boolean isRotating() {
		return isRotating;
	}

	public void setRotating(boolean isRotating) {
		this.isRotating = isRotating;
	}
	

	/**
	 * Removes the face at idFaces, then makes the last face current and touched; it does not
	 * repaint, so callers follow with update.
	 */
	public void removeFace(){
		 if(faces.size() != 0){
			faces.remove(idFaces);
			
			if(faces.size() == 0){
				isReady = false;
			}else{
				idFaces = faces.size() - 1;
				currentFace = faces.get(idFaces);
				currentFace.setTouched(true);
			}
		}
	}
}
