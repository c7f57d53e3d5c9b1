/*
 * Static helpers for the drawing code: the current time, a sleep that keeps interrupt status,
 * centering a drawable's bounds on a point, a distance-within-radius test using an integer square
 * root, and a check that external storage is mounted.
 */
package com.renvonix.markermagic.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;

public class Util {

  // Bitwise integer square root, one result bit per step from the highest down
  private static int integerSqrt(int n) {
    // For n = 10 only the bits 2 and 1 are accepted, leaving j = 3 = floor(sqrt 10); a negative n
    // passes no trial and gives 0.
    int i = 1 << 15;
    int shift = 15;
    int j = 0;
    for ( ; i > 0; i >>= 1, shift--) {
      int trial = ((j << 1) + i) << shift;
      if (n >= trial) {
        j += i;
        n -= trial;
      }
    }

    return j;
  }

  public static long now() {
    return System.currentTimeMillis();
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
      // The interrupt flag is set again so that callers can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }

  public static void setDrawableBounds(Drawable drawable, float centerx, float centery, float width, float height) {
    // The box is width by height centered on the point; each edge is truncated toward zero.
    drawable.setBounds((int) (centerx - width/2), (int) (centery - height/2), 
        (int) (width/2 + centerx), (int) (height/2 + centery));
  }

  public static boolean isWithinRadius(float x1, float x2, float y1, float y2, int radius) {
    // The arguments come in the order x1, x2, y1, y2. The squared distance is truncated to an int
    // before the root, and the test is strict: (0, 0) to (3, 4) gives 5, which fails for radius 5
    // and passes for 6.
    return integerSqrt((int)((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))) < radius;
  }
  
  public static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    // A read-only mount gives a different state, so it returns false.
    return state.equals(Environment.MEDIA_MOUNTED);
  }
  
}
