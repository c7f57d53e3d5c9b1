/*
 * Shows a dialog with a checkbox and two buttons, and either button first stores the
 * default-preferences flag "disableHardwareCheck" as true when the box is ticked. The first button
 * then only closes the dialog. The second opens the system settings screen and finishes the owning
 * activity, so the app leaves the screen entirely.
 */
package com.renvonix.markermagic.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.renvonix.markermagic.MarkerMagicMainActivity;

import ho.f.mrxfz.R;

public class HardwareCheckDialog extends Dialog {

	/**
	 * Owning activity: its default preferences are written, and the second button starts settings
	 * from it and then finishes it.
	 */
	MarkerMagicMainActivity activity;
	
	CheckBox hardwareCheckBox;
	
	public HardwareCheckDialog(MarkerMagicMainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.attr.actionModeStyle);
		
        // Both click handlers read the checkbox state at click time, so this lookup must happen
        // before either button can be pressed.
        hardwareCheckBox = (CheckBox) findViewById(com.kkfka.jafkajfahk.R.id.hardwarecheckbox);
        
		Button button1 = (Button) findViewById(com.kkfka.jafkajfahk.R.id.buttonchoice1);
    	button1.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { 
    			
    			if(hardwareCheckBox.isChecked()){
    				
    				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        			
            		SharedPreferences.Editor editor = sp.edit();
            		editor.putBoolean("disableHardwareCheck", true);
            		
            		editor.commit();
    			}
    			
    			HardwareCheckDialog.this.dismiss(); 
    		
    		} 
    	});
    	
    	Button button2 = (Button) findViewById(com.kkfka.jafkajfahk.R.id.buttonchoice2);
    	button2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { 
    			
    			if(hardwareCheckBox.isChecked()){
    				
    				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        			
            		SharedPreferences.Editor editor = sp.edit();
            		editor.putBoolean("disableHardwareCheck", true);
            		
            		editor.commit();
    			}
    			
    			Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
    			// setFlags replaces any flags already on the intent; this flag marks the settings
    			// activity to be cleared from the task when the task is reset.
    			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

    			// The dialog is dismissed before the activity finishes, so it is closed while its
    			// window is still attached.
    			HardwareCheckDialog.this.dismiss(); 
				activity.startActivity(settingsIntent);
				activity.finish();
    		
    		} 
    	});
    	
        
	}
}
