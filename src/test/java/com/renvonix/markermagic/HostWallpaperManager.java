package com.renvonix.markermagic;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so this one takes its place. It
 * keeps a copy of the bitmap last set as the wallpaper, since the app recycles its own.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		return 1;
	}
}
