/*
 * Presents an options menu whose buttons all close the dialog, then forward to the activity or to
 * an ImageSharer built over the activity's drawing view: save, share, open an image, set wallpaper
 * and upgrade. The upgrade button stays visible only when ads are enabled and billing is ready or
 * a purchase is pending. The new-drawing button is always hidden, and the size button only
 * dismisses. The labels of the visible buttons are then measured with a plain Paint to find the
 * widest one.
 */
package com.renvonix.markermagic.dialogs;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.drawing.ImageSharer;

import ho.f.mrxfz.R;

public class OptionsDialog extends Dialog {

	MarkerMagicMainActivity activity;
	/**
	 * Built once in the constructor, so it binds to the drawing view the activity holds when the
	 * dialog is created, not when a button is pressed.
	 */
	private ImageSharer actions;
	
	public OptionsDialog(MarkerMagicMainActivity activity){
		super(activity);
		
		this.activity = activity;
		actions = new ImageSharer(this.activity, this.activity.drawingView);
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	
	    Window window = getWindow();
	    // requestFeature must run before setContentView or the window rejects it;
	    // setFeatureDrawable afterwards fills the left icon slot it reserved.
	    window.requestFeature(Window.FEATURE_LEFT_ICON);
	    window.setTitle("OPTIONS");
	    setContentView(R.attr.actionOverflowButtonStyle);
	    setFeatureDrawable(Window.FEATURE_LEFT_ICON, ContextCompat.getDrawable(getContext(), com.kkfka.jafkajfahk.R.drawable.icon));
	    
	    
	    Button pictureFileSave = (Button) findViewById(com.kkfka.jafkajfahk.R.id.save);
		pictureFileSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Save and share run their action first and dismiss afterwards; open and upgrade
				// dismiss first and then call into the activity.
				actions.saveImage();
				OptionsDialog.this.dismiss();
				
			}
		});
		
		Button pictureShare = (Button) findViewById(com.kkfka.jafkajfahk.R.id.share);
		pictureShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				actions.requestShare();
				OptionsDialog.this.dismiss();
			}
		});
		
		Button openTab = (Button) findViewById(com.kkfka.jafkajfahk.R.id.open);
		openTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				OptionsDialog.this.dismiss();
				activity.drawingView.pickImage();
			}
		});

		Button pictureWallpaper = (Button) findViewById(com.kkfka.jafkajfahk.R.id.setwallpaper);
		pictureWallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				actions.requestWallpaper();
				OptionsDialog.this.dismiss();

			}
		});
		
		Button tabUpgrade = (Button) findViewById(com.kkfka.jafkajfahk.R.id.upgrade);
		tabUpgrade.setVisibility(View.VISIBLE);
		tabUpgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				OptionsDialog.this.dismiss();
				activity.buyRemoveAds();
			}
		});
		
		Button newPicture = (Button) findViewById(com.kkfka.jafkajfahk.R.id.selectsize);
		newPicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OptionsDialog.this.dismiss();
			}
		});
		
		Button newDrawing = (Button) findViewById(com.kkfka.jafkajfahk.R.id.newfile);
		newDrawing.setVisibility(View.GONE);
		newDrawing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OptionsDialog.this.dismiss();
				activity.startNewDrawing();
			}
		});
		
		// Buttons whose labels are measured; the two buttons for size and new drawing are never
		// included.
		Button[] arButtons = new Button[]{tabUpgrade, pictureWallpaper, pictureShare, pictureFileSave, openTab};
		
		// Example: ads enabled, billing not ready but a purchase pending keeps upgrade visible;
		// ads disabled hides it whatever the billing state, and the measured list drops it too.
		if( !activity.adsEnabled || (!activity.billingReady && !activity.adsPending) ){
			Button[] arButtonsB = new Button[]{pictureWallpaper, pictureShare, pictureFileSave, openTab};
			arButtons = arButtonsB;
			tabUpgrade.setVisibility(View.GONE);
		}
		
		// A new Paint uses its default text size rather than the buttons' own, so the widths rank
		// the labels against each other but are not on-screen sizes.
		Paint paint = new Paint();
		
		float longestWidth = 0;
		
		Button longestButton = null;
		// measure length of longest item
		for(int i = 0; i < arButtons.length; i++){
		
			String buttonText = (String) arButtons[i].getText();
			float myWidth = paint.measureText(buttonText);
			// Strict greater-than keeps the first of two equally wide labels; longestButton stays
			// null only for an empty list, which neither fixed array is.
			if(myWidth > longestWidth){
	
				longestButton = arButtons[i];
				longestWidth = myWidth;
			}
		}

    }
}
