/*
 * Draws a glowing marker line from two paints: a thin white core (fillPaint) over a wider colored
 * stroke (strokePaint) that a BlurMaskFilter softens into a halo. onSelect maps a size level from
 * 0 to 5 onto a core width, a halo width and a blur radius, all scaled by the screen density, and
 * then tells listeners. deactivate copies color, previous color and level into the saved fields.
 * activate restores those fields and reapplies the paints. parse fills the saved fields from the
 * "T<id>C<color>LC<previous>S<level>" text that toString writes, then calls activate.
 */
package com.renvonix.markermagic.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvonix.markermagic.MarkerMagicMainActivity;

public class BlurMarker extends Brush {

  /**
   * Starts as brush id 0 at level 2 with a red halo; the blur radius and widths set here last only
   * until onSelect runs.
   */
  public BlurMarker(BrushController controller) {
    super(controller);
    id = 0;
    level = 2;
    
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setDither(true);
    fillPaint.setColor(Color.WHITE);
    fillPaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStrokeJoin(Paint.Join.ROUND);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    // This radius is 16 raw pixels, not density-scaled; the first onSelect replaces it with a
    // scaled one.
    blurFilter = new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL);
    strokePaint.setMaskFilter(blurFilter);
    strokePaint.setColor(Color.RED);
    color = Color.RED;
  }

  @Override
  public void init() {
    onSelect(level, true);
  }

  @Override
  public void onSelect(int pos, boolean notify) {
    // strokeWidth receives the level in force before this call, because level is only overwritten
    // with pos on the next line.
    strokeWidth = level;
    level = pos;
    
    // Widths are rounded with +0.5 while strokes and blurs are truncated; at density 1.5, level 2
    // gives width2 (int)6.5 = 6, stroke2 27 and blur2 21.
    int width     = (int)(1  * MarkerMagicMainActivity.density + 0.5f);
    int blur      = (int)(8  * MarkerMagicMainActivity.density);
    int width1    = (int)(2  * MarkerMagicMainActivity.density + 0.5f);
    int stroke    = (int)(12 * MarkerMagicMainActivity.density);
    int width2    = (int)(4  * MarkerMagicMainActivity.density + 0.5f);
    int stroke2   = (int)(18 * MarkerMagicMainActivity.density);
    int blur2     = (int)(14 * MarkerMagicMainActivity.density);
    int width3    = (int)(6  * MarkerMagicMainActivity.density + 0.5f);
    int stroke3   = (int)(21 * MarkerMagicMainActivity.density);
    int blur3     = (int)(16 * MarkerMagicMainActivity.density);
    int width4    = (int)(8  * MarkerMagicMainActivity.density + 0.5f);
    int stroke4   = (int)(22 * MarkerMagicMainActivity.density);
    int blur4     = (int)(16 * MarkerMagicMainActivity.density);
    int width5    = (int)(12 * MarkerMagicMainActivity.density + 0.5f);
    int stroke5   = (int)(28 * MarkerMagicMainActivity.density);
    int blur5     = (int)(20 * MarkerMagicMainActivity.density);
    
    // Level 0 sets the halo width to the blur radius (8dp) and level 1 sets the blur radius to the
    // halo width (12dp); any level outside 0 to 5 falls to default and gets the same sizes as
    // level 0.
    switch (level) {
    case 0:
      stroke = blur;
      break;
    case 1:
      blur  = stroke;
      width = width1;
      break;
    case 2:
      blur   = blur2;
      stroke = stroke2;
      width  = width2;
      break;
    case 3:
      blur   = blur3;
      stroke = stroke3;
      width  = width3;
      break;
    case 4:
      blur   = blur4;
      stroke = stroke4;
      width  = width4;
      break;
    case 5:
      blur   = blur5;
      stroke = stroke5;
      width  = width5;
      break;
    default:
      stroke = blur;
      break;
    }
    
    fillPaint.setStrokeWidth(width);
    strokePaint.setStrokeWidth(stroke);
    // A BlurMaskFilter's radius is fixed when it is built, so a new filter is made for each level
    // change and put on strokePaint.
    blurFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
    strokePaint.setMaskFilter(blurFilter);
    
    if (notify) notifyListeners();
  }
  
  @Override
  public void parse(String lineawithtype) {

    // For "T0C-65536LC-16777216S3" this gives id 0, savedColor -65536, savedPreviousColor
    // -16777216 and savedLevel 3; a missing marker makes indexOf return -1 and substring throw,
    // and a bad number throws NumberFormatException.
    id = Integer.parseInt(lineawithtype.substring(1, lineawithtype.indexOf("C"))); //Brush type
    String linea = lineawithtype.substring(lineawithtype.indexOf("C"));
    savedColor = Integer.parseInt(linea.substring(1, linea.indexOf("LC"))); //Brush color
    linea = linea.substring(linea.indexOf("LC"));
    savedPreviousColor = Integer.parseInt(linea.substring(2, linea.indexOf("S"))); //Previous color
    linea = linea.substring(linea.indexOf("S"));
    savedLevel = Integer.parseInt(linea.substring(1)); //Brush size
    
    activate();
  }
 
  /**
   * savedColor, savedPreviousColor and savedLevel keep color, previousColor and level while the
   * brush is inactive.
   */
  @Override
  public void deactivate() {
    savedColor = color;
    savedPreviousColor = previousColor;
    savedLevel = this.level;    
  }
  
  @Override
  public void activate() {
    color = savedColor;
    previousColor = savedPreviousColor;
    level = savedLevel;
    
    strokePaint.setColor(color);
    // Puts the current filter back at once; onSelect below then swaps in a filter sized for the
    // restored level.
    strokePaint.setMaskFilter(blurFilter);
    fillPaint.setColor(Color.WHITE);    
    onSelect(level, true);
  }
  
  @Override
  public String toString() {
    String result = "";
    result = "T" + id;
    result += "C" + color;
    result += "LC" + previousColor;
    result += "S" + level;
    return result;
  }

}
