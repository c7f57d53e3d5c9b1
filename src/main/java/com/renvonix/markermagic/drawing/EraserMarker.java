/*
 * Erases where it is drawn: fillPaint uses the PorterDuff CLEAR mode, so the pixels under its path
 * become transparent whatever its color. strokePaint is a black stroke softened by a blur mask
 * filter. onSelect gives each size level from 0 to 5 a density-scaled core width, plus a blur
 * radius that is also used as the stroke's width. parse reads the same
 * "T<id>C<color>LC<previous>S<level>" format as the other brushes, but activate and deactivate
 * move only the level, so the color stays black.
 */
package com.renvonix.markermagic.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.renvonix.markermagic.MarkerMagicMainActivity;

public class EraserMarker extends Brush {

  public EraserMarker(BrushController controller) {
    super(controller);
    // Brush id 1; this id is written out by toString and read back by parse.
    id = 1;
    color = Color.BLACK;
    level = 4;
    
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setDither(true);
    fillPaint.setColor(color);
    fillPaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStrokeJoin(Paint.Join.ROUND);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    // CLEAR ignores the paint color and zeroes the destination pixels, so this paint removes ink
    // rather than adding black.
    fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setColor(color);

  }

  @Override
  public void init() {
    onSelect(level, true);
  }

  @Override
  public void onSelect(int pos, boolean notify) {
    // strokeWidth keeps the level held before this call; level then takes pos.
    strokeWidth = level;
    level = pos;
    
    // Widths round with +0.5 and blur values truncate; at density 2, level 3 gives a 16px core
    // (8*2 + 0.5 truncated) with a 32px blur, and level 4 gives 28px with 40px.
    int width     = (int)(1  * MarkerMagicMainActivity.density + 0.5f);
    int blur      = (int)(3  * MarkerMagicMainActivity.density);
    int width1    = (int)(2  * MarkerMagicMainActivity.density + 0.5f);
    int blur1     = (int)(5 * MarkerMagicMainActivity.density);
    int width2    = (int)(4  * MarkerMagicMainActivity.density + 0.5f);
    int blur2     = (int)(9 * MarkerMagicMainActivity.density);
    int width3    = (int)(8  * MarkerMagicMainActivity.density + 0.5f);
    int blur3     = (int)(16 * MarkerMagicMainActivity.density);
    int width4    = (int)(14  * MarkerMagicMainActivity.density + 0.5f);
    int blur4     = (int)(20* MarkerMagicMainActivity.density);
    int width5    = (int)(16 * MarkerMagicMainActivity.density + 0.5f);
    int blur5     = (int)(20 * MarkerMagicMainActivity.density);
    
    // A level outside 0 to 5 matches no case, so both paints keep their previous widths and filter
    // even though level has changed.
    switch (level) {
    case 0:
      fillPaint.setStrokeWidth(width);
      strokePaint.setStrokeWidth(blur);
      blurFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;
    case 1:
      fillPaint.setStrokeWidth(width1);
      strokePaint.setStrokeWidth(blur1);
      blurFilter = new BlurMaskFilter(blur1, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;
    case 2:
      fillPaint.setStrokeWidth(width2);
      strokePaint.setStrokeWidth(blur2);
      blurFilter = new BlurMaskFilter(blur2, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;
    case 3:
      fillPaint.setStrokeWidth(width3);
      strokePaint.setStrokeWidth(blur3);
      blurFilter = new BlurMaskFilter(blur3, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;      
    case 4:
      fillPaint.setStrokeWidth(width4);
      strokePaint.setStrokeWidth(blur4);
      blurFilter = new BlurMaskFilter(blur4, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;      
    case 5:
      fillPaint.setStrokeWidth(width5);
      strokePaint.setStrokeWidth(blur5);
      blurFilter = new BlurMaskFilter(blur5, BlurMaskFilter.Blur.NORMAL);
      strokePaint.setMaskFilter(blurFilter);
      break;
    }
    
    // Listeners are notified on every call, whatever the notify argument is.
    notifyListeners();
  }

  @Override
  public void parse(String lineawithtype) {

    id = Integer.parseInt(lineawithtype.substring(1, lineawithtype.indexOf("C"))); //Brush type
    String linea = lineawithtype.substring(lineawithtype.indexOf("C"));
    savedColor = Integer.parseInt(linea.substring(1, linea.indexOf("LC"))); //Brush color
    linea = linea.substring(linea.indexOf("LC"));
    savedPreviousColor = Integer.parseInt(linea.substring(2, linea.indexOf("S"))); //Previous color
    linea = linea.substring(linea.indexOf("S"));
    savedLevel = Integer.parseInt(linea.substring(1)); //Brush size
    
    // Only savedLevel is applied by activate; the parsed color and previous color stay in the
    // saved fields.
    activate();
  }
  
  @Override
  public void deactivate() {
    // Only the level is kept, since activate restores nothing else.
    savedLevel = this.level;    
  }
  
  @Override
  public void activate() {
    level = savedLevel;
    onSelect(level, true);
  }
  
  @Override
  public int getLevel() {
    return level;
  }
  
  @Override
  public int getColor() {
    return color;
  }
  
  @Override
  public Paint getFillPaint() {
    return fillPaint;
  }
  
  @Override
  public Paint getStrokePaint() {
    return strokePaint;
  }
  
  @Override
  public String toString() {
    // The format matches parse; the color written is the one set in the constructor.
    String result = "";
    result = "T" + id;
    result += "C" + color;
    result += "LC" + previousColor;
    result += "S" + level;
    return result;
  }

}
