package com.renvonix.markermagic;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app as Android would, under Robolectric with external
 * storage mounted, and writes what it shows to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MarkerMagicMainActivity activity = AppDriver.start().get();
		Bitmap screen = AppDriver.render(activity.getWindow().getDecorView());
		try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot written to target/screenshot.png");
	}
}
