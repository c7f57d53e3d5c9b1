/*
 * A custom view that holds the drawing state machine and routes drawing, touches and menus between
 * the activity, a DrawingView that owns the bitmap and history, and a ToolbarScreen. drawingState
 * is an int code. setState hides the ad, drops the colour picker when leaving 8, builds the picker
 * for 8 or the brush sizes for 7, and turns 11 into an image edit followed by 9. attachActivity
 * must run before the view is sized, drawn or touched, because those paths use the objects it
 * creates. Each non-zero resize also makes the activity restore the saved drawing.
 */
package com.renvonix.markermagic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.renvonix.markermagic.drawing.UndoHistory;
import com.renvonix.markermagic.screen.BrushSizeView;
import com.renvonix.markermagic.screen.ToolbarScreen;
import com.renvonix.markermagic.screen.ColorPicker;
import com.renvonix.markermagic.screen.DrawingView;

import java.io.File;

public class MyView extends View implements
		MediaScannerConnection.MediaScannerConnectionClient {

	public DrawingView drawingScreen;

	/**
	 * Codes used here: 2 passes touches to the drawing screen, 4 ignores touches, 7 is brush
	 * sizes, 8 is the colour picker, 9 is the idle screen and 12 is the start screen.
	 */
	public int drawingState;
	private MarkerMagicMainActivity activity;
	private Context context;

	File savedFile;
	private Dialog optionsDialog;
	/**
	 * Loaded from "disableHardwareCheck". Once true, onDraw skips the acceleration check.
	 */
	private boolean hardwareChecked;
	public boolean buttonsVisible;
	private BrushSizeView brushSizeView;
	private ColorPicker colorPicker;
	private ToolbarScreen buttonBar;

	MediaScannerConnection scanner;

	/**
	 * This constructor and the AttributeSet one leave activity null until attachActivity;
	 * readPreferences needs only the context.
	 */
	public MyView(Context c){
		super(c);
		context = c;
		readPreferences();
	}

	public MyView(Context c, AttributeSet as) {
		super(c, as);
		context = c;
		readPreferences();
	}
	public MyView(Context c,MarkerMagicMainActivity a) {
		super(c);
		context = c;
		activity = a;
		readPreferences();
	}

	/**
	 * Shows the warning on the first hardware-accelerated draw. The flag is set either way, so the
	 * check runs once per view.
	 */
	private void checkHardwareAcceleration(Canvas c) {
		if (c.isHardwareAccelerated()) {
			showHardwareWarning();
		}
		hardwareChecked = true;

	}

	private void readPreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		hardwareChecked = preferences.getBoolean("disableHardwareCheck",
				false);

	}

	private void showHardwareWarning() {
		new com.renvonix.markermagic.dialogs.HardwareCheckDialog(activity).show();

	}

	private void showOptionsDialog() {

		 optionsDialog = new com.renvonix.markermagic.dialogs.OptionsDialog(activity);
		 optionsDialog.show();
	}

	public void showStartScreen() {
		setState(12);
	}

	public void changeState(int state) {

		setState(state);

	}

	public void launchActivity(Intent intent, int id) {

		activity.startActivityForResult(intent, id);

	}

	public void applyBitmap(Bitmap loadBitmap, int xOffset, int yOffset,boolean rotate) {

		drawingScreen.loadBitmap(loadBitmap, xOffset, yOffset,rotate);

	}

	/**
	 * Clears both activity URIs, applies the bitmap with its offsets and rotation, recycles it and
	 * goes to state 9, so callers must not reuse the bitmap. A null bitmap only sets state 9,
	 * without setState's ad and picker handling.
	 */
	public void loadBitmap(Bitmap loadBitmap, boolean rotate, int xOffset, int yOffset) {

		if (loadBitmap != null) {

			activity.savedUri = activity.importedUri;

			activity.importedUri = null;
			activity.savedUri = null;

			applyBitmap(loadBitmap, xOffset, yOffset,rotate);
			if (loadBitmap != null) {
				loadBitmap.recycle();
			}
			setState(9);
		} else {
			drawingState = 9;
			invalidate();
		}
	}

	/**
	 * The drawing screen must be built before the toolbar, which takes its brush controller.
	 */
	public void attachActivity(MarkerMagicMainActivity activity2) {
		activity = activity2;
		buttonsVisible = true;
		drawingState = 9;

		drawingScreen = new DrawingView(context,
				this, activity);

		buttonBar = new ToolbarScreen(
				context, this, drawingScreen.getBrushController(),
				activity2);
	}

	public void restoreActiveTool(String text) {
		drawingScreen.selectBrushFromId(text);
	}

	/**
	 * State 3 is left alone; any other state becomes 9.
	 */
	public void returnToDrawing() {

		if (drawingState != 3) {
			setState(9);
		}

	}

	/**
	 * Type 8 opens the color overlay, type 7 the brush sizes and type 6 the options dialog.
	 */
	public void openMenu(int type) {

		if (type == 8) {

			colorPicker = new ColorPicker(context, this,
					drawingScreen.getBrushController());
			// setState(8) also shows the ad and builds the picker again.
			setState(8);

		} else if (type == 7) {

			brushSizeView = new BrushSizeView(context, this,
					drawingScreen.getBrush());
			setState(7);

		} else if (type == 6) {

			showOptionsDialog();

		}

	}

	
	public void pickImage() {
		Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT,
				null);
		intent.setType("image/*");
		// Request code 2 sends the result to the image-import branch of the activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 2);

	}

	public void undo(){
		drawingScreen.undo();
	}
	public void redo(){
		drawingScreen.redo();
	}
	public void setAsWallpaper() {

		ImageHelper.setAsWallpaper(context, getBitmapOwner());
		setState(9);

	}

	public void setAdTop(float top) {
		activity.updateAdPosition(top);
	}

	public void setButtonVisibility(boolean shouldBeVisible) {
		buttonsVisible = shouldBeVisible;
		buttonBar.setButtonRowVisible(buttonsVisible);
	}

	public void setEraser(boolean isActive) {
		drawingScreen.setActive(isActive);
	}

	public void loadHistory(String text) {
		drawingScreen.loadHistory(text);
	}

	public void setNew(int startMode) {
		drawingScreen.newDrawing(startMode);
	}

	public void setPhotoBitmapAsBackground(Bitmap value) {
	}

	public void setPhotoshopUri(Uri uri) {
		activity.photoshopUri = uri;

	}

	public void refreshButtons() {
		buttonBar.toggleButtons();
	}

	/**
	 * For example, setState(11) launches editImage and stores 9, so drawingState never holds 11.
	 */
	public void setState(int state) {

		activity.refreshAd(false);
		if (drawingState == 8) {
			// Remove the colour picker
			colorPicker = null;
			setButtonVisibility(true);
		} else if (drawingState == 7) {

		} else if (drawingState == 5) {

		}
		if (state == 8) {
			// Init the colour picker
			if (!activity.adsInitialized) {
				activity.initAd();
			}
			activity.refreshAd(true);
			colorPicker = new ColorPicker(context, this,
					drawingScreen.getBrushController());

		} else if (state == 7) {
			// Init the brush sizes
			brushSizeView = new BrushSizeView(context, this,
					drawingScreen.getBrush());

		}  else if (state == 11) {

			state = 9;
			ImageHelper.editImage(activity);
		}

		drawingState = state;
		invalidate();
	}

	public MarkerMagicMainActivity getActivity() {

		return activity;
	}

	public Context getActivityContext() {
		return context;
	}

	public DrawingView getBitmapOwner() {
		return drawingScreen;
	}

	public Bitmap getBitmapWithoutActions() {

		return drawingScreen.flushBitmap();

	}
	public ToolbarScreen getButtonBar() {
		return buttonBar;
	}

	public int getCurrentBrushColor() {
		return drawingScreen.getBrushColor();
	}

	public int getCurrentBrushSize() {
		return drawingScreen.getBrushWidth();
	}

	public UndoHistory getHistory() {
		return drawingScreen.history;
	}

	public DrawingView getMyDrawingScreen() {
		return drawingScreen;
	}

	public String getHistoryText() {
		return drawingScreen.getHistoryText();

	}

	public String getActiveToolText() {

		return drawingScreen.getActiveToolText();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep canvas changes made here from carrying past this draw.
		canvas.save();

		if (!hardwareChecked) {
			checkHardwareAcceleration(canvas);
		}

		drawingScreen.draw2(canvas);

		if (buttonsVisible) {
		}

		if (drawingState == 7) {

		} else if (drawingState == 8) {
			if (colorPicker != null) {
				colorPicker.draw(canvas);
			}

		}
		canvas.restore();
	}

	@Override
	public void onMediaScannerConnected() {

		try {
			scanner.scanFile(savedFile.toString(), "image/png");
		} catch (IllegalStateException e) {
			Toast.makeText(context, "Something went wrong while saving image",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		 Log.i("ExternalStorage", "Scanned " + path + ":");
		 Log.i("ExternalStorage", "-> uri=" + uri);

		// The scanned media URI becomes savedUri, which savePreferences stores.
		activity.savedUri = uri;
	}

	@Override
	public void onSizeChanged(int width, int height, int oldW, int oldH) {
		super.onSizeChanged(width, height, oldW, oldH);

		// Drawing bitmaps and toolbar layout are redone on every resize; only a non-zero size
		// triggers the restore.
		drawingScreen.allocate(width, height);

		buttonBar.layout(width, height);

		if (width > 0 && height > 0) {
			activity.restoreDrawing();
		}
	}

	/**
	 * In state 9, a press on the toolbar returns false, so the view declines that gesture. Any
	 * other touch switches to state 2 and starts the stroke. In state 7, any touch closes the
	 * brush sizes. States not listed consume the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchY = event.getY();
		if (drawingState == 4) {
			return true;
		} 	else if (drawingState == 8) {
			if (colorPicker != null) {
				colorPicker.handleTouch(event);
			}

			invalidate();
			return true;

		} else if (drawingState == 7) {
			buttonBar.hideBrushSizes();
			return true;

		}else if (drawingState == 9) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (buttonBar.isTouchOnButtons(touchY)) {
					return false;
				}

			}
			setState(2);
			drawingScreen.handleTouch(event);
			return true;

		}

		else if (drawingState == 1) {

		}else if (drawingState == 2) {
			drawingScreen.handleTouch(event);
	
		}
		return true;
	}

}
