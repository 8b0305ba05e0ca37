/*
 * Shows an untitled dialog that lists a fixed set of troll faces and reports which one was picked.
 * The constructor builds the Face list, binds it to the ListView through FaceAdapter, and wires
 * the cancel button and row clicks. Tapping a row passes that face's full-size drawable id to the
 * ResponseHandler and then closes the dialog. Cancel closes it without a callback. setHandler must
 * be called before any row is tapped, because the click path calls the handler without a null
 * check.
 */
package org.daldalix.trollface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import org.renlabex.trollfacelite.R;

import java.util.ArrayList;

import org.daldalix.trollface.adapter.FaceAdapter;
import org.daldalix.trollface.model.Face;

/**
 * Dialog with a list of images
 */
public class FaceDialog extends Dialog implements View.OnClickListener{

	private FaceAdapter adapter;
	/**
	 * Filled once in the constructor and shared with the adapter by reference. The order of
	 * insertion is the order of the rows.
	 */
	private ArrayList<Face> faces = new ArrayList<Face>();
	private ListView lFaces;
	
	private Button bCancel; 
	/**
	 * Stays null until setHandler is called, and row clicks call it directly.
	 */
	private ResponseHandler handler;
	
	/**
	 * Interface use to notify which face has choosed
	 */
	public interface ResponseHandler {
		/**
		 * Notify which face is choosed
		 * 
		 * @param id int, id of the resource image
		 */
		void onResponse(int id);
	}
	
	public FaceDialog(Context context)
	{
		super(context);		
		// requestWindowFeature must come before setContentView, because Android rejects window
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.face_dialog);				
		// The list must be looked up after setContentView, since findViewById searches the
		// inflated face_dialog layout.
		lFaces = findViewById(R.id.lFaces);
		
		//Add trollface images		
		faces.add(new Face(R.drawable.troll1,R.drawable.preview_troll1,"Forever alone"));
		// Each entry supplies two drawables and a label. The adapter shows getResourceImagePreview
		// and the click handler reports getResourceImage. Labels repeat ("Troll" and "Happy" each
		// appear twice), which is harmless because a selection goes by position.
		faces.add(new Face(R.drawable.troll2, R.drawable.preview_troll2, "No Me gusta"));		
		faces.add(new Face(R.drawable.troll3, R.drawable.preview_troll3, "Happy"));
		faces.add(new Face(R.drawable.troll4, R.drawable.preview_troll4, "Troll"));
		faces.add(new Face(R.drawable.troll5, R.drawable.preview_troll5, "Cry"));
		faces.add(new Face(R.drawable.troll6, R.drawable.preview_troll6, "ohhh"));
		faces.add(new Face(R.drawable.troll7, R.drawable.preview_troll7, "oh shit"));
		faces.add(new Face(R.drawable.troll8, R.drawable.preview_troll8, "uff"));
		faces.add(new Face(R.drawable.troll9, R.drawable.preview_troll9, "Female red hair"));
		faces.add(new Face(R.drawable.troll10, R.drawable.preview_troll10, "Happy winner"));
		faces.add(new Face(R.drawable.troll11, R.drawable.preview_troll11, "LOL"));
		faces.add(new Face(R.drawable.troll12, R.drawable.preview_troll12, "Classic"));
		faces.add(new Face(R.drawable.troll13, R.drawable.preview_troll13, "Pig"));
		faces.add(new Face(R.drawable.troll14, R.drawable.preview_troll14, "Unhappy"));
		faces.add(new Face(R.drawable.troll15, R.drawable.preview_troll15, "Beard guy"));
		faces.add(new Face(R.drawable.troll16, R.drawable.preview_troll16, "Surprised"));
		faces.add(new Face(R.drawable.troll17, R.drawable.preview_troll17, "Gentlemen"));
		faces.add(new Face(R.drawable.troll18, R.drawable.preview_troll18, "Concentrated"));
		faces.add(new Face(R.drawable.troll19, R.drawable.preview_troll19, "Your are the man"));
		faces.add(new Face(R.drawable.troll20, R.drawable.preview_troll20, "Fuck yeah"));
		faces.add(new Face(R.drawable.troll21, R.drawable.preview_troll21, "Happy I see what you did there"));
		faces.add(new Face(R.drawable.troll22, R.drawable.preview_troll22, "Are you fucking kidding me"));
		faces.add(new Face(R.drawable.troll23, R.drawable.preview_troll23, "Baby troll"));
		faces.add(new Face(R.drawable.troll24, R.drawable.preview_troll24, "Troll"));
		faces.add(new Face(R.drawable.troll25, R.drawable.preview_troll25, "Me culpa"));
		faces.add(new Face(R.drawable.troll26, R.drawable.preview_troll26, "determined"));
		faces.add(new Face(R.drawable.troll27, R.drawable.preview_troll27, "Happy"));
		faces.add(new Face(R.drawable.troll28, R.drawable.preview_troll28, "Happy I see what you did"));
		faces.add(new Face(R.drawable.troll29, R.drawable.preview_troll29, "Grandma"));
		faces.add(new Face(R.drawable.troll30, R.drawable.preview_troll30, "So hardcore"));
		faces.add(new Face(R.drawable.troll31, R.drawable.preview_troll31, "True story"));
		faces.add(new Face(R.drawable.troll32, R.drawable.preview_troll32, "Cat"));
		faces.add(new Face(R.drawable.troll33, R.drawable.preview_troll33, "Alien"));
		faces.add(new Face(R.drawable.troll34, R.drawable.preview_troll34, "Red eyes"));
		faces.add(new Face(R.drawable.troll35, R.drawable.preview_troll35, "What?!"));
		faces.add(new Face(R.drawable.troll36, R.drawable.preview_troll36, "Sad Melvin"));
		
		adapter = new FaceAdapter(context);
		adapter.setArray(faces);
		lFaces.setAdapter(adapter);
		bCancel = findViewById(R.id.bCancel);
		bCancel.setOnClickListener(this);
		lFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
              // No header rows are added, so position indexes faces directly. For example, tapping
              // the third row yields the Face built from troll3 and reports its full-size image
              // id.
              Face face = (Face) lFaces.getItemAtPosition(position); 
              handler.onResponse(face.getResourceImage());
              // Dismissing after the callback means the handler runs while the dialog is still
              // showing.
              dismiss();
          }
		});
	}
	
	/**
	 * Set ResponseHandler to get notified of the choosed face
	 * @param handler ResponseHandler use for get the result
	 */
	public void setHandler(ResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		// Only bCancel registers this listener, so any click here just closes the dialog with no
		// response.
		dismiss();		
	}
}
