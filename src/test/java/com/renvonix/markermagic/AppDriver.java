/*
 * Helpers that start the main activity under Robolectric and act on it as a user would: taps,
 * strokes, button clicks and dialog clicks. Each action drains the main looper before returning,
 * so posted work has run before a test checks anything. The read-back helpers render a view into a
 * bitmap, read the alpha of one pixel of the drawing layer, and count undo records from the
 * history's serialized text.
 */
package com.renvonix.markermagic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives MarkerMagicMainActivity as a user does, with Robolectric as its host. */
final class AppDriver {

	/** Starts the activity as the launcher does, with external storage mounted, and lays it out. */
	static ActivityController<MarkerMagicMainActivity> start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MarkerMagicMainActivity> controller =
				Robolectric.buildActivity(MarkerMagicMainActivity.class).setup().windowFocusChanged(true);
		// Draining the main looper runs the start-up work that setup and the focus change posted,
		// so callers see a settled activity.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void grantStorage(Activity activity) {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the last argument is the meta state, zero
		// for no modifier keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event came from the pool through obtain, so it goes back once it has been
		// dispatched.
		event.recycle();
		idle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger stroke from (x, y) to the right by dx. */
	static void stroke(View view, float x, float y, float dx) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// A single move straight to the end point makes the stroke a horizontal line of length dx.
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(view, MotionEvent.ACTION_UP, x + dx, y);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** What the view shows. */
	static Bitmap render(View view) {
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	static int layerAlpha(MarkerMagicMainActivity activity, int x, int y) {
		// Alpha is zero where no stroke covers the layer, which is how tests tell drawn pixels
		// from blank ones.
		return Color.alpha(activity.drawingView.getMyDrawingScreen().layerBitmap.getPixel(x, y));
	}

	/** Records in the undo history: one "#" ends each. */
	static int historySize(MarkerMagicMainActivity activity) {
		// With limit -1, split keeps trailing empty strings, so text ending in "#" gives one more
		// piece than there are records: "a#b#" splits into three pieces, giving 2.
		return activity.drawingView.getHistory().serialize().split("#", -1).length - 1;
	}
}
