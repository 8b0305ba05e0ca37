/*
 * Supplies list rows for the face picker. Each row inflates R.layout.face_item and fills its name
 * and preview image from the Face at that position. The list is handed in by setArray, and until
 * then the adapter reports zero rows.
 */
package org.daldalix.trollface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renlabex.trollfacelite.R;

import java.util.ArrayList;

import org.daldalix.trollface.model.Face;

/**
 * Adapter for dialog
 */
public class FaceAdapter extends BaseAdapter {
	private ArrayList<Face> faces;
	private Context mContext;
	
	public FaceAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty so the ListView can be bound before setArray, but getItem
		// and getView still need setArray to have been called first.
		return (faces==null) ? 0 : faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Face face = faces.get(position);
		RelativeLayout layoutItem;				

		// convertView is not reused, so every call inflates a new row.
		layoutItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.face_item, parent, false);
				
		TextView tName = layoutItem.findViewById(R.id.tName);
		ImageView iImage = layoutItem.findViewById(R.id.iFace);
		
		tName.setText(face.getName());
		iImage.setImageResource(face.getResourceImagePreview());
		
		return layoutItem;
	}
	
	public void setArray(ArrayList<Face> faces) {
		this.faces = faces;
	}
}
