/*
 * Shadows WallpaperManager with setBitmap only, keeping the bitmap in a static field shared by
 * every instance; code in the package can read it back, and each later call overwrites it.
 */
package com.jalvador.kadokawa;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper: Robolectric 4.18.1's own ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so WallpaperManager can't load
 * with it. This one keeps the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
	static Bitmap bitmap;

	@Implementation
	protected void setBitmap(Bitmap bm) {
		bitmap = bm;
	}
}
