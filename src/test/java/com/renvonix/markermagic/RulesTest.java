/*
 * Checks the rules beneath the jobs: the text forms of brushes, strokes and records, how undo and
 * redo move through the history, how old strokes are baked in when the history is full, what a
 * kept drawing replays, the colour picker's square, hue bar, preview and swatches, how pictures
 * are scaled, save-name choice and overwriting, a cancelled pick, a cancelled wallpaper, the
 * hardware warning's settings button and each way ads stay off. Most tests start a fresh activity
 * through AppDriver; the text-form tests build brushes and records directly, with a controller
 * taken from a started activity.
 */
package com.renvonix.markermagic;

import static com.renvonix.markermagic.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.kkfka.jafkajfahk.R;
import com.renvonix.markermagic.drawing.BlurMarker;
import com.renvonix.markermagic.drawing.Brush;
import com.renvonix.markermagic.drawing.BrushController;
import com.renvonix.markermagic.drawing.EraserMarker;
import com.renvonix.markermagic.drawing.MarkerRecord;
import com.renvonix.markermagic.drawing.Stroke;
import com.renvonix.markermagic.drawing.UndoHistory;
import com.renvonix.markermagic.screen.DrawingView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Used where a test needs only the activity and never drives its lifecycle.
	 */
	private static MarkerMagicMainActivity started() {
		return start().get();
	}

	@Test
	public void brushesWriteAndReadTheirTextForms() {
		BrushController controller = started().drawingView.getMyDrawingScreen().getBrushController();
		BlurMarker marker = new BlurMarker(controller);
		marker.setColor(Color.BLUE);
		// onSelect with 3 sets the level to 3, which the text form then carries.
		marker.onSelect(3, false);
		String text = marker.toString();
		// The form is T with the type, C with the colour, LC with the previous colour and S with
		// the level.
		assertEquals("T0C" + Color.BLUE + "LC" + Color.RED + "S3", text);
		BlurMarker read = new BlurMarker(controller);
		read.parse(text);
		assertEquals(Color.BLUE, read.getColor());
		assertEquals(Color.RED, read.previousColor);
		assertEquals(3, read.getLevel());
		// Parsing sets the stroke paint's colour as well as the colour field.
		assertEquals(Color.BLUE, read.getStrokePaint().getColor());

		// The eraser takes only the level; its colour never changes.
		EraserMarker eraser = new EraserMarker(controller);
		// The text names blue as the colour, yet only the level is taken.
		eraser.parse("T1C" + Color.BLUE + "LC0S5");
		assertEquals(5, eraser.getLevel());
		assertEquals(Color.BLACK, eraser.getColor());

		Brush plain = new Brush(controller);
		// A plain brush starts with B and its id instead of T and carries no level; the colour
		// value parses to Color.BLACK, as asserted.
		plain.parse("B3C-16777216LC-1");
		assertEquals(3, plain.getId());
		assertEquals(Color.BLACK, plain.getColor());
		assertEquals(-1, plain.previousColor);
	}

	@Test
	public void recordsAndStrokesWriteAndReadTheirTextForms() {
		Stroke stroke = new Stroke();
		stroke.addPoint(60, 100);
		stroke.addPoint(-1.5f, 2.25f);
		// Each point is written as X then Y in float form, and the form ends with a trailing X.
		assertEquals("X60.0Y100.0X-1.5Y2.25X", stroke.toString());
		MarkerRecord record = new MarkerRecord(0, stroke, Color.RED, 2);
		String text = record.toString();
		// A record writes its type, colour and level, then P followed by the stroke's own form.
		assertEquals("T0C" + Color.RED + "S2PX60.0Y100.0X-1.5Y2.25X", text);
		MarkerRecord read = new MarkerRecord();
		read.parse(text);
		assertEquals(0, read.getType());
		// Writing what was parsed gives the same text back, so the round trip loses nothing.
		assertEquals(text, read.toString());
	}

	@Test
	public void undoAndRedoStepThroughTheHistoryAndANewStrokeDropsTheRedoTail() {
		MarkerMagicMainActivity activity = started();
		MyView view = activity.drawingView;
		stroke(view, 60, 100, 100);
		stroke(view, 60, 200, 100);
		stroke(view, 60, 300, 100);
		// Three strokes at heights 100, 200 and 300; two undos leave only the first, and one redo
		// brings back the second.
		click(activity, R.id.button4);
		click(activity, R.id.button4);
		assertTrue(layerAlpha(activity, 70, 100) > 0);
		assertEquals(0, layerAlpha(activity, 70, 200));
		assertEquals(0, layerAlpha(activity, 70, 300));
		click(activity, R.id.button3);
		assertTrue(layerAlpha(activity, 70, 200) > 0);

		// A new stroke after an undo drops the redo tail: redo then does nothing for the stroke at
		// 300, and the history holds the strokes at 100, 200 and 250.
		stroke(view, 60, 250, 100);
		click(activity, R.id.button3);
		assertEquals(0, layerAlpha(activity, 70, 300));
		assertEquals(3, historySize(activity));
		// Undo past the start stops at an empty layer.
		for (int i = 0; i < 4; i++) {
			click(activity, R.id.button4);
		}
		assertEquals(0, layerAlpha(activity, 70, 100));
		click(activity, R.id.button3);
		assertTrue(layerAlpha(activity, 70, 100) > 0);
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeStrokeShowsWhereItWasDrawn() {
		MyView view = started().drawingView;
		// Under the land qualifier, a stroke from (100, 60) must still render white at (110, 60),
		// on its own line.
		stroke(view, 100, 60, 100);
		assertEquals(Color.WHITE, render(view).getPixel(110, 60));
	}

	@Test
	public void aFullHistoryBakesItsOldestStrokeIntoTheBase() {
		// maxSize is static and outlives this test, so the finally block sets it to 800 even when
		// an assertion fails.
		UndoHistory.maxSize = 2;
		try {
			MarkerMagicMainActivity activity = started();
			MyView view = activity.drawingView;
			stroke(view, 60, 100, 100);
			stroke(view, 60, 200, 100);
			stroke(view, 60, 300, 100);
			// With room for two records, the third stroke pushes the first out: it is painted into
			// the base bitmap and cleared from the layer, while the other two stay on the layer.
			assertEquals(2, historySize(activity));
			DrawingView screen = view.getMyDrawingScreen();
			assertEquals(Color.WHITE, screen.baseBitmap.getPixel(70, 100));
			assertEquals(0, layerAlpha(activity, 70, 100));
			assertTrue(layerAlpha(activity, 70, 200) > 0);
			assertTrue(layerAlpha(activity, 70, 300) > 0);
			// The brush keeps its own colour after the replay.
			assertEquals(Color.RED, screen.getBrushController().getDefaultBrush().getColor());
		} finally {
			UndoHistory.maxSize = 800;
		}
	}

	@Test
	public void aKeptDrawingLeavesOutUndoneStrokesAndKeepsStrokesRecordedAsPaths() {
		ActivityController<MarkerMagicMainActivity> controller = start();
		MarkerMagicMainActivity activity = controller.get();
		stroke(activity.drawingView, 60, 100, 100);
		stroke(activity.drawingView, 60, 200, 100);
		// Undo the second stroke before the drawing is kept.
		click(activity, R.id.button4);
		Path path = new Path();
		path.moveTo(60, 300);
		path.lineTo(160, 300);
		// addPathStroke records a stroke given as a Path instead of touch points; the kept drawing
		// must replay it too.
		activity.drawingView.getHistory().addPathStroke(0, path, Color.RED, 2);
		// Destroying saves the drawing, and the next started() replays it.
		controller.pause().stop().destroy();

		activity = started();
		// Two records remain, the first stroke and the path; the undone stroke is left out, and
		// (110, 300) is a point on the path.
		assertEquals(2, historySize(activity));
		assertTrue(layerAlpha(activity, 70, 100) > 0);
		assertEquals(0, layerAlpha(activity, 70, 200));
		assertTrue(layerAlpha(activity, 110, 300) > 0);
	}

	@Test
	public void pickerSquareAndHueBarCommitThroughThePreviewAndATapOutsideCloses() {
		MarkerMagicMainActivity activity = started();
		MyView view = activity.drawingView;
		Brush marker = view.getMyDrawingScreen().getBrushController().getDefaultBrush();
		click(activity, R.id.button1);
		// A tap at (5, 5), outside the picker, closes it and leaves the colour as it was.
		tap(view, 5, 5);
		assertEquals(9, view.drawingState);
		assertEquals(Color.RED, marker.getColor());

		// Half-alpha red set straight on the brush, so each way of committing a colour can be
		// checked for keeping that alpha.
		int halfRed = 0x80FF0000;
		marker.setColor(halfRed);
		click(activity, R.id.button1);
		Object picker = ReflectionHelpers.getField(view, "colorPicker");
		RectF square = ReflectionHelpers.getField(picker, "satValRect");
		RectF hue = ReflectionHelpers.getField(picker, "hueRect");
		Rect preview = ReflectionHelpers.getField(picker, "previewRect");
		// Full saturation and value at the square's top right, hue 180 half way down the bar.
		tap(view, square.right - 1, square.top + 1);
		tap(view, hue.centerX(), hue.top + hue.height() / 2);
		// Taps on the square and the bar change only the preview; the picker stays open and the
		// brush colour is unchanged until the preview is tapped.
		assertEquals(8, view.drawingState);
		assertEquals(halfRed, marker.getColor());
		// The committed colour keeps the brush's alpha.
		tap(view, preview.centerX(), preview.centerY());
		// Hue 180 at full saturation and value is cyan, 0x00FFFF, with the brush's 0x80 alpha
		// kept.
		assertEquals(0x8000FFFF, marker.getColor());
		// So does a swatch: the fifth is blue.
		click(activity, R.id.button1);
		Rect swatches = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "colorPicker"), "swatchRect");
		int spacing = swatches.width() / 6;
		int step = (swatches.width() + spacing / 2) / 6;
		tap(view, swatches.left + 4 * step + spacing / 3, swatches.top + step / 2);
		// Blue, with the same 0x80 alpha kept.
		assertEquals(0x800000FF, marker.getColor());
		assertEquals(9, view.drawingState);
	}

	@Test
	public void picturesAreScaledToCoverTheView() {
		MarkerMagicMainActivity activity = started();
		DrawingView screen = activity.drawingView.getMyDrawingScreen();
		int width = activity.drawingView.getWidth(), height = activity.drawingView.getHeight();
		// Smaller than the view: the larger ratio, so both sides cover it, centred.
		Bitmap scaled = ImageHelper.scaleToScreen(activity, Bitmap.createBitmap(width / 8, height / 2, Bitmap.Config.ARGB_8888), screen);
		assertEquals(width, scaled.getWidth());
		assertEquals(height * 4, scaled.getHeight());
		assertEquals(0, activity.imageOffsetX);
		assertEquals(-height * 3 / 2, activity.imageOffsetY);
		// Larger on both sides: kept as it is, centred.
		scaled = ImageHelper.scaleToScreen(activity, Bitmap.createBitmap(width + 40, height + 20, Bitmap.Config.ARGB_8888), screen);
		assertEquals(width + 40, scaled.getWidth());
		assertEquals(-20, activity.imageOffsetX);
		assertEquals(-10, activity.imageOffsetY);
		// Mirrored: the view's sides are swapped.
		activity.landscapeImage = true;
		// Against a view with its sides swapped, a height/2 by width/2 picture scales by 2 to
		// height by width.
		scaled = ImageHelper.scaleToScreen(activity, Bitmap.createBitmap(height / 2, width / 2, Bitmap.Config.ARGB_8888), screen);
		assertEquals(height, scaled.getWidth());
		assertEquals(width, scaled.getHeight());
	}

	private static Dialog nameDialog(MarkerMagicMainActivity activity) {
		// Granting storage first lets save go straight to the name dialog, with no permission
		// request.
		grantStorage(activity);
		click(activity, R.id.button6);
		click(latestDialog(), R.id.save);
		return latestDialog();
	}

	@Test
	public void saveOffersAFreeNameAsksBeforeOverwritingAndCancelWritesNothing() throws Exception {
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		File first = new File(pictures, "MyPicture_1.png");
		// MyPicture_1 and MyPicture_2 are taken, so the first free number, 3, is offered.
		assertTrue(first.createNewFile());
		new File(pictures, "MyPicture_2.png").createNewFile();
		MarkerMagicMainActivity activity = started();

		Dialog dialog = nameDialog(activity);
		EditText name = (EditText) dialog.findViewById(R.id.picnametext);
		assertEquals("MyPicture_3", name.getText().toString());
		// Cancel closes the dialog and writes no file.
		click(dialog, R.id.buttonCancel);
		assertFalse(new File(pictures, "MyPicture_3.png").exists());
		assertFalse(dialog.isShowing());

		dialog = nameDialog(activity);
		((EditText) dialog.findViewById(R.id.picnametext)).setText("MyPicture_1");
		// OK on a name that exists asks before overwriting, and the name dialog stays open until
		// the question is answered.
		click(dialog, R.id.buttonOK);
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		overwrite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper's clock moves on three seconds so that the work delayed after the answer has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The empty file now holds a picture as wide as the view.
		assertEquals(activity.drawingView.getWidth(), BitmapFactory.decodeFile(first.getPath()).getWidth());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCancelledPickReturnsToDrawingWithNoImport() {
		ActivityController<MarkerMagicMainActivity> controller = start();
		MarkerMagicMainActivity activity = controller.get();
		activity.drawingView.pickImage();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		// A cancelled result with no data keeps no URI and leaves drawingState at 2 while the
		// activity is stopped; resuming brings it back to 9.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(activity.importedUri);
		assertEquals(2, activity.drawingView.drawingState);
		controller.restart().start().resume();
		assertEquals(9, activity.drawingView.drawingState);
	}

	@Test
	public void wallpaperCancelSetsNothing() {
		MarkerMagicMainActivity activity = started();
		// Cleared first, since the static field can still hold a bitmap from an earlier test.
		HostWallpaperManager.wallpaper = null;
		grantStorage(activity);
		click(activity, R.id.button6);
		click(latestDialog(), R.id.setwallpaper);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(HostWallpaperManager.wallpaper);
		assertEquals(9, activity.drawingView.drawingState);
	}

	@Test
	public void hardwareWarningSettingsButtonOpensSettingsAndCloses() {
		MarkerMagicMainActivity activity = started();
		// Shown directly, with no hardware canvas needed.
		new com.renvonix.markermagic.dialogs.HardwareCheckDialog(activity).show();
		idle();
		// The second choice opens the system settings and finishes the activity without storing
		// the opt-out.
		click(latestDialog(), R.id.buttonchoice2);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("disableHardwareCheck", false));
	}

	/**
	 * Ads count as off only when the flag is off, the upgrade button is gone and opening the
	 * picker adds no banner.
	 */
	private static void assertAdsOff(MarkerMagicMainActivity activity) {
		assertFalse(activity.adsEnabled);
		click(activity, R.id.button6);
		assertEquals(View.GONE, latestDialog().findViewById(R.id.upgrade).getVisibility());
		// Dismissed so that the picker is not hidden behind the options dialog and a later
		// latestDialog call does not find it.
		latestDialog().dismiss();
		click(activity, R.id.button1);
		assertEquals(0, ((android.view.ViewGroup) activity.findViewById(com.app.res.R.id.ad)).getChildCount());
	}

	@Test
	public void adsStayOffWhenRemovedPromotedOrThePaidAppIsInstalled() {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("hasRemovedAds", true).commit();
		assertAdsOff(started());
		// Each route is tried alone: the preferences are cleared between starts.
		prefs.edit().clear().putBoolean("hasPromotion", true).commit();
		assertAdsOff(started());
		prefs.edit().clear().commit();
		// A package installed under the name the app checks for also keeps ads off, without
		// writing hasRemovedAds.
		PackageInfo paid = new PackageInfo();
		paid.packageName = "com.renvonix.magicmarker";
		paid.applicationInfo = new android.content.pm.ApplicationInfo();
		paid.applicationInfo.packageName = paid.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paid);
		assertAdsOff(started());
		assertFalse(prefs.getBoolean("hasRemovedAds", false));
	}
}
