/*
 * Runs each user job end to end through the main activity: drawing, picking a colour and a brush
 * size, undo and redo, a new drawing, saving, sharing, opening a picture, setting the wallpaper,
 * removing ads, the banner, keeping the drawing across a restart, the hardware-canvas warning and
 * the back key. A fresh activity is started for each test by the field initialisers. Every action
 * goes through AppDriver, which drains the main looper afterwards, so each assertion sees the
 * state that the action left. The helpers read the default marker brush, the activity's own
 * preferences file and the options dialog.
 */
package com.renvonix.markermagic;

import static com.renvonix.markermagic.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.kkfka.jafkajfahk.R;
import com.renvonix.billing.BillingHelper;
import com.renvonix.markermagic.dialogs.HardwareCheckDialog;
import com.renvonix.markermagic.dialogs.OptionsDialog;
import com.renvonix.markermagic.dialogs.PictureNameDialog;
import com.renvonix.markermagic.drawing.Brush;
import com.renvonix.markermagic.screen.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job in shared/JOBS.md, through the activity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Permission that saving asks for, and that the share and wallpaper tests grant up front.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity here.
	 */
	private ActivityController<MarkerMagicMainActivity> controller = start();
	private MarkerMagicMainActivity activity = controller.get();
	/**
	 * One test replaces activity and view with a second activity, so helpers read these fields
	 * each time instead of keeping copies.
	 */
	private MyView view = activity.drawingView;

	private Brush marker() {
		// The default brush is the marker that touches draw with; the picker and the size row
		// change its colour and level.
		return view.getMyDrawingScreen().getBrushController().getDefaultBrush();
	}

	private SharedPreferences myPreferences() {
		// Mode 0 is MODE_PRIVATE; this file holds the version key and the last background colour,
		// apart from the default preferences used for ads and the hardware check.
		return activity.getSharedPreferences("MyPreferences", 0);
	}

	private Dialog openOptions() {
		// The instanceof check fails the test early if some other dialog was the last one shown.
		click(activity, R.id.button6);
		Dialog options = latestDialog();
		assertTrue(options instanceof OptionsDialog);
		return options;
	}

	@Test
	public void startBuildsTheDrawingScreen() {
		DrawingView screen = view.getMyDrawingScreen();
		// Start-up leaves drawingState at 9, and the other tests check that each job comes back to
		// it.
		assertEquals(9, view.drawingState);
		// Both bitmaps of the drawing screen take the view's size, so pixel coordinates on the
		// view and on the layer agree.
		assertEquals(view.getWidth(), screen.layerBitmap.getWidth());
		assertEquals(view.getHeight(), screen.baseBitmap.getHeight());
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.buttons);
		// The six buttons that the other tests click: colour, size, redo, undo, new drawing and
		// options.
		assertEquals(6, buttons.getChildCount());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.brushsizes).getVisibility());
		assertNotNull(activity.findViewById(com.app.res.R.id.ad));
		// The default -1 can only come back if start-up wrote nothing under the version key.
		assertEquals(1, myPreferences().getInt(activity.versionStringKey, -1));
		assertTrue(activity.adsEnabled);
		assertNotNull(ReflectionHelpers.getField(activity, "billingHelper"));
	}

	@Test
	public void drawLeavesAStrokeAndOneUndoRecord() {
		// A 100 pixel stroke rightwards from (60, 100); (70, 100) lies on its line, and (70, 106),
		// six pixels below, is inside the glow but outside the core.
		stroke(view, 60, 100, 100);
		Bitmap layer = view.getMyDrawingScreen().layerBitmap;
		// A white core with a red glow around it.
		assertEquals(Color.WHITE, layer.getPixel(70, 100));
		int glow = layer.getPixel(70, 106);
		assertTrue(Color.alpha(glow) > 0 && Color.red(glow) == 255 && Color.blue(glow) == 0);
		assertEquals(1, historySize(activity));
		assertEquals(9, view.drawingState);
	}

	@Test
	public void swatchTapSetsTheMarkerColourAndTheColourButtonShowsIt() {
		click(activity, R.id.button1);
		assertEquals(8, view.drawingState);
		Object picker = ReflectionHelpers.getField(view, "colorPicker");
		Rect swatches = ReflectionHelpers.getField(picker, "swatchRect");
		// Six swatches share the row: spacing is a sixth of its width and step the distance
		// between swatch starts. For a 600 pixel row, spacing is 100 and step is (600 + 50) / 6 =
		// 108.
		int spacing = swatches.width() / 6;
		int step = (swatches.width() + spacing / 2) / 6;
		// Kept before the tap so the sameness check can show that the mask filter object was not
		// replaced.
		MaskFilter levelBlur = marker().getStrokePaint().getMaskFilter();
		// The fifth swatch is blue.
		tap(view, swatches.left + 4 * step + spacing / 3, swatches.top + step / 2);
		assertEquals(Color.BLUE, marker().getColor());
		// The marker keeps the blur of its own level, not the eraser's.
		assertSame(levelBlur, marker().getStrokePaint().getMaskFilter());
		assertEquals(9, view.drawingState);
		View colourButton = activity.findViewById(R.id.button1);
		Bitmap shown = Bitmap.createBitmap(colourButton.getWidth(), colourButton.getHeight(), Bitmap.Config.ARGB_8888);
		colourButton.draw(new Canvas(shown));
		// The sample point lies 11 dp right of the button's centre, turned into pixels with the
		// activity's density.
		int ringX = shown.getWidth() / 2 + (int) (11 * MarkerMagicMainActivity.density);
		assertEquals(Color.BLUE, shown.getPixel(ringX, shown.getHeight() / 2));
	}

	@Test
	public void sizeButtonSetsTheMarkerLevelAndHidesTheRow() {
		View sizes = activity.findViewById(R.id.brushsizes);
		click(activity, R.id.button2);
		assertEquals(View.VISIBLE, sizes.getVisibility());
		// The sixth size button gives level 5, and the restart test's fifth gives level 4; the
		// stroke width is 28 dp.
		click(activity, R.id.bbutton6);
		assertEquals(5, marker().getLevel());
		assertEquals((int) (28 * MarkerMagicMainActivity.density), (int) marker().getStrokePaint().getStrokeWidth());
		assertEquals(View.GONE, sizes.getVisibility());
		assertEquals(9, view.drawingState);
		// openMenu(7) leaves drawingState at 7, so the state follows the menu that was opened.
		view.openMenu(7);
		assertEquals(7, view.drawingState);
	}

	@Test
	public void undoRemovesTheStrokeAndRedoPutsItBack() {
		stroke(view, 60, 100, 100);
		// Undo clears the stroke from the layer entirely, and redo puts it back.
		click(activity, R.id.button4);
		assertEquals(0, layerAlpha(activity, 70, 100));
		click(activity, R.id.button3);
		assertTrue(layerAlpha(activity, 70, 100) > 0);
	}

	@Test
	public void newDrawingShowsBlankUndoBringsItBackAndATouchClearsIt() {
		stroke(view, 60, 100, 100);
		click(activity, R.id.button5);
		// The rendered view, not the layer, is checked: the new drawing shows black, yet undo can
		// still bring the stroke back.
		assertEquals(Color.BLACK, render(view).getPixel(70, 100));
		click(activity, R.id.button4);
		assertNotEquals(Color.BLACK, render(view).getPixel(70, 100));

		// After a new drawing, the first stroke clears the old one from the layer and the history,
		// leaving a single record.
		click(activity, R.id.button5);
		stroke(view, 60, 250, 100);
		assertEquals(0, layerAlpha(activity, 70, 100));
		assertTrue(layerAlpha(activity, 70, 250) > 0);
		assertEquals(1, historySize(activity));
	}

	@Test
	public void savePngAsksForStorageThenWritesTheNamedPicture() {
		stroke(view, 60, 100, 100);
		click(openOptions(), R.id.save);
		// With no permission yet, saving asks for storage first; the test grants it and answers
		// with the same request code the activity used.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(STORAGE, request.requestedPermissions[0]);
		grantStorage(activity);
		activity.onRequestPermissionsResult(1, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();

		Dialog nameDialog = latestDialog();
		assertTrue(nameDialog instanceof PictureNameDialog);
		// With no earlier pictures in the folder, the offered name is MyPicture_1.
		assertEquals("MyPicture_1", ((EditText) nameDialog.findViewById(R.id.picnametext)).getText().toString());
		click(nameDialog, R.id.buttonOK);
		File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/MyPicture_1.png");
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(view.getWidth(), png.getWidth());
		assertTrue(Color.red(png.getPixel(70, 100)) > 0);
		// Black at (70, 300), far from the stroke, shows that the saved picture holds the black
		// background as well as the layer.
		assertEquals(Color.BLACK, png.getPixel(70, 300));
	}

	@Test
	public void shareSendsAPngThroughTheFileProvider() throws Exception {
		grantStorage(activity);
		stroke(view, 60, 100, 100);
		click(openOptions(), R.id.share);
		ShadowActivity.IntentForResult started = null;
		// The send intent is not there yet when the click returns, so the loop polls up to 200
		// times, 10 ms apart, draining the looper each time; if it never appears, started stays
		// null and the next line throws.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(10);
			idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
		}
		Intent send = started.intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.renvonix.markermagic.provider", png.getAuthority());
		// Reading back through the content resolver checks that the provider serves the PNG
		// itself, not only its URI.
		try (InputStream in = activity.getContentResolver().openInputStream(png)) {
			Bitmap sent = BitmapFactory.decodeStream(in);
			assertTrue(Color.red(sent.getPixel(70, 100)) > 0);
		}
	}

	@Test
	public void openedPictureBecomesTheBackgroundOnResume() throws Exception {
		File picture = new File(activity.getCacheDir(), "green.png");
		Bitmap green = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(openOptions(), R.id.open);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The activity is paused and stopped as when the picker covers it; the result arrives
		// while it is stopped, and the picture is only taken in on resume.
		controller.pause().stop();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		controller.restart().start().resume();
		idle();
		Bitmap base = view.getMyDrawingScreen().baseBitmap;
		// The centre is green because the 40 by 80 picture is scaled to cover the whole view.
		assertEquals(Color.GREEN, base.getPixel(base.getWidth() / 2, base.getHeight() / 2));
		assertEquals(9, view.drawingState);
	}

	@Test
	public void wallpaperOkSetsTheDrawingAsWallpaper() {
		grantStorage(activity);
		stroke(view, 60, 100, 100);
		click(openOptions(), R.id.setwallpaper);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Read from HostWallpaperManager, which takes the platform WallpaperManager's place under
		// Robolectric.
		Bitmap wallpaper = HostWallpaperManager.wallpaper;
		assertEquals(view.getWidth(), wallpaper.getWidth());
		assertTrue(Color.red(wallpaper.getPixel(70, 100)) > 0);
		assertEquals(Color.BLACK, wallpaper.getPixel(70, 300));
		assertEquals(9, view.drawingState);
	}

	@Test
	public void removeAdsAnswersUnpaidUntilAPurchaseIsRecorded() {
		Dialog options = openOptions();
		// The upgrade button shows while ads are on.
		assertEquals(View.VISIBLE, options.findViewById(R.id.upgrade).getVisibility());
		// Without a recorded purchase, upgrade leaves ads on and stores no flag.
		click(options, R.id.upgrade);
		assertTrue(activity.adsEnabled);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hasRemovedAds", false));

		BillingHelper billing = ReflectionHelpers.getField(activity, "billingHelper");
		// Once this product is recorded as bought, the next upgrade click turns ads off and stores
		// hasRemovedAds.
		billing.recordPurchase("mm_ad_001");
		click(openOptions(), R.id.upgrade);
		assertFalse(activity.adsEnabled);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hasRemovedAds", false));
	}

	@Test
	public void colourPickerShowsTheBannerAndClosingHidesIt() {
		LinearLayout ad = (LinearLayout) activity.findViewById(com.app.res.R.id.ad);
		click(activity, R.id.button1);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Opening the picker puts the banner view into the ad row.
		assertTrue(ad.getChildAt(0) instanceof AdView);
		click(activity, R.id.button2);
		assertEquals(9, view.drawingState);
		// INVISIBLE rather than GONE, so the row keeps its space in the layout.
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void pauseSavesTheDrawingAndANewActivityReplaysIt() {
		stroke(view, 60, 100, 100);
		click(activity, R.id.button2);
		// The fifth size gives level 4, so the restart also proves the brush level is kept.
		click(activity, R.id.bbutton5);
		// Destroying the activity saves the drawing and writes the background colour to its
		// preferences.
		controller.pause().stop().destroy();
		assertEquals(Color.BLACK, myPreferences().getInt("lastUsedBackgroundColor", 0));

		// A second activity replays the saved drawing: the stroke, its single record and the brush
		// level.
		activity = start().get();
		view = activity.drawingView;
		assertTrue(layerAlpha(activity, 70, 100) > 0);
		assertEquals(1, historySize(activity));
		assertEquals(4, marker().getLevel());
	}

	@Test
	public void hardwareCanvasAsksOnceAndTheBoxStoresTheOptOut() {
		// A canvas that claims hardware acceleration makes the view show the warning dialog when
		// it draws.
		view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}
		});
		idle();
		Dialog warning = latestDialog();
		assertTrue(warning instanceof HardwareCheckDialog);
		// Ticking the box before the first choice stores the opt-out; the dialog closes and the
		// activity keeps running.
		click(warning, R.id.hardwarecheckbox);
		click(warning, R.id.buttonchoice1);
		assertFalse(warning.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("disableHardwareCheck", false));
		assertFalse(activity.isFinishing());
	}

	private void pressBack() {
		// Back is sent as a down and an up event, as a key press arrives.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backClosesThePickerAndOtherwiseGoesOn() {
		click(activity, R.id.button1);
		// The first back closes the colour picker and hides the banner.
		pressBack();
		assertEquals(9, view.drawingState);
		assertEquals(View.INVISIBLE, activity.findViewById(com.app.res.R.id.ad).getVisibility());
		// With nothing open, back leaves the state at 9 and does not finish the activity.
		pressBack();
		assertEquals(9, view.drawingState);
		assertFalse(activity.isFinishing());
	}
}
