/*
 * Asks for a picture name, proposes a default that does not clash with files in the external
 * Pictures folder, and hands the result to a SaveListener. A name matching an existing .png goes
 * through a confirm dialog; accepting deletes the old file, broadcasts a media-scan request for
 * its path and, two seconds later, calls save. Cancel, Back or a touch outside report the literal
 * name "_canceled" through the same listener, and every save call here passes true for both flags.
 */
package com.renvonix.markermagic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renvonix.markermagic.MarkerMagicMainActivity;

import ho.f.mrxfz.R;

import java.io.File;

public class PictureNameDialog extends Dialog {

    /**
     * One callback serves both outcomes, so an implementation tells a cancel apart only by the
     * "_canceled" name.
     */
    public interface SaveListener{ void save(String picName, boolean saveToSD, boolean send); }
    
	MarkerMagicMainActivity activity;
	Context context;
	EditText nameField;
	/**
	 * File names, extension included, from the Pictures folder; stays null when the folder cannot
	 * be listed.
	 */
	String[] existingNames;

	String defaultName;
	private SaveListener listener;

	public PictureNameDialog(Context context, MarkerMagicMainActivity activity, SaveListener listener) {
		super(context);
		
		this.activity = activity;
		this.context = context;
		this.listener = listener;
		
	}
	
	/**
	 * Whether an image named name + ".png" is in the list of existing files.
	 */
	boolean isExistingName(String name){
		
		if(existingNames == null) return false;

		for(String s : existingNames){
			
			// Exact, case-sensitive match on the .png name only: "a" clashes with "a.png" but not
			// with "a.jpg" or "A.png".
			if((name + ".png").equals(s)){
				return true;
			}
		}
		
		return false;
	}
	
	protected void confirmOverwrite(final String name) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    	alertDialog.setMessage("An image with this name already exists.\nOverwrite?");
    	// Cancel closes only the alert, leaving the name dialog open so another name can be typed.
    	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) { 
    			} } 
    	);
    	
    	alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
            	overwrite(name);
			} } 
    	);
    	
    	alertDialog.show();
		
	}
	

	
	public void overwrite(final String name){
		
		// Shown only when a matching file is deleted, and dismissed by the delayed task.
		final ProgressDialog ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setMessage("Overwriting image ...");
		
		
		String sFilePath =	 Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
		File savedPicturesFolder = new File(sFilePath);

		File fileToDelete = null;
		
		File[] images = savedPicturesFolder.listFiles();
  		
  		if(images != null){
  		
  			existingNames = new String[images.length];
  			
  			int n = 0;
  			// The loop breaks at the match without counting it, so existingNames is refilled only
  			// up to that entry and later slots stay null; isExistingName then compares a built
  			// string to null, which equals treats as false.
  			for (File image : images) {
  				
  				existingNames[n] = image.getName();
  					
  				if((name + ".png").equals(image.getName())){
  					fileToDelete = image;
  					break;
  				}
  				n++;
  			}
  		}
  		
  		// attempt the overwrite
  		if(fileToDelete != null){
  			ringProgressDialog.show();
  			fileToDelete.delete();
		    // The scan broadcast for the deleted path lets the media store refresh its entry for
		    // that file.
		    Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    updateIntent.setData(Uri.fromFile(fileToDelete));

		    context.sendBroadcast(updateIntent);
			// pause 2 seconds
			nameField.postDelayed(new Runnable() {
	            @Override
	            public void run() {

					// Runs on the UI thread two seconds after the broadcast, then closes this
					// dialog and the progress ring.
					listener.save(name, true, true);

	               	PictureNameDialog.this.dismiss();
	               	
	               	if(ringProgressDialog != null) ringProgressDialog.dismiss();
	            }
	         }, 2000);
  			
  		}else{

			// No file with this name was found in the fresh listing, so saving happens at once
			// without the delay.
			listener.save(name, true, true); 
	 		PictureNameDialog.this.dismiss();
  		}
	}
	


	/** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.attr.autoSizeStepGranularity);

  		String sFilePath =	 Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
		File savedPicturesFolder = new File(sFilePath);
  		
		File[] images = savedPicturesFolder.listFiles();
  		
  		if(images != null){
  		
  			existingNames = new String[images.length];
  			
  			int n = 0;
  			for (File image : images) {
  				
  				existingNames[n] = image.getName();
  				n++;
  			}
  		}

		defaultName = "MyPicture_" + activity.lastSavedId;
		int t = activity.lastSavedId;
		
		// t starts at the same id, so the first retry repeats the taken name; example: lastSavedId
		// 5 with MyPicture_5 taken yields MyPicture_5 again, then MyPicture_6, which ends the loop
		// if free.
		while (isExistingName(defaultName)) {
			defaultName = "MyPicture_" + t;
			t++;
		}
		
		nameField = (EditText) findViewById(com.kkfka.jafkajfahk.R.id.picnametext);
		nameField.setText(defaultName);
		// Selecting all on focus lets typing replace the suggested name outright.
		nameField.setSelectAllOnFocus(true);
		
		
		Button buttonOK = (Button) findViewById(com.kkfka.jafkajfahk.R.id.buttonOK);
		buttonOK.setText(context.getText(R.dimen.compat_button_inset_vertical_material));
        Button buttonCancel = (Button) findViewById(com.kkfka.jafkajfahk.R.id.buttonCancel);
        buttonCancel.setText(context.getText(R.dimen.abc_text_size_title_material));
    	buttonOK.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { 
    			
	      			// The keyboard is hidden before both the overwrite prompt and a direct save,
	      			// since either one takes the dialog off screen.
	      			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
	
	    			String name = nameField.getText().toString();
	    			
	    			// Checks against the listing made in onCreate, so files created after the
	    			// dialog opened are not seen here.
	    			if(isExistingName(name)) {
	    				confirmOverwrite(name);
	    			}else{
		    			listener.save(name, true, true); 
		    			PictureNameDialog.this.dismiss();
	    			}

    		} 
    	});
    	
    	
    	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { 
    			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
				
			// Cancel also goes through save, carrying the literal name "_canceled" instead of a
			// picture name.
			listener.save("_canceled", true, true); 
			PictureNameDialog.this.dismiss();
    		} 
    	});
    	// Back or a touch outside closes the dialog as Cancel does.
    	setOnCancelListener(new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			buttonCancel.performClick();
    		}
    	});
    	
    	 InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.getInputMethodList();
         // Forces the keyboard open on show; each way of closing hides it again.
         imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
       
	}
}
