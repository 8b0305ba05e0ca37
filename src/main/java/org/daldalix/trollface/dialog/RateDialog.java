/*
 * Asks the user to rate the app in an untitled two-button dialog. Tapping OK opens the app's store
 * page through a view intent built from the package name, and records the trollface_rate flag in
 * the default shared preferences. Either button then dismisses the dialog. The preferences editor
 * is obtained once in the constructor and reused.
 */
package org.daldalix.trollface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.renlabex.trollfacelite.R;

/**
 * Dialog for rate application
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    
    private Button bCancel,bOk;
    private Context mContext;
    private SharedPreferences.Editor editor;
    
    public RateDialog(Context context) {
        super(context);
        mContext = context;
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);        
        
        bCancel = findViewById(R.id.bCancel);
        bOk = findViewById(R.id.bOk);
        
        bCancel.setOnClickListener(this);
        bOk.setOnClickListener(this);
    
    }

    @Override
    public void onClick(View v) {
    	if (v.getId()==R.id.bOk){    		    
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+mContext.getApplicationInfo().packageName)));
			editor.putBoolean("trollface_rate", true);
			// commit writes synchronously, so the flag is stored before dismiss runs.
			editor.commit();   		
    	}
        dismiss();
    }
}
