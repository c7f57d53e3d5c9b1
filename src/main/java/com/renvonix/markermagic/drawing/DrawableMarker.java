/*
 * Brush that stamps a drawable image instead of stroking with paints; the image comes from the
 * activity's tool drawables at the given index. getDrawableAt centers that drawable on a touch
 * point at its intrinsic size times the screen density. Level starts at 2dp converted to whole
 * pixels. The parse, toString, deactivate and activate methods use the same
 * "T<id>C<color>LC<previous>S<level>" format and the same saved fields as the other brushes. Here
 * onSelect only records the level and notifies listeners.
 */
package com.renvonix.markermagic.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.util.Util;

public class DrawableMarker extends Brush {

  /**
   * Position of this brush's image among the activity's tool drawables.
   */
  int index;
  
  float density;
  
  public DrawableMarker(BrushController controller, Context context, int id, int index, MarkerMagicMainActivity activity) {
    super(controller);
    this.id = id;
    this.index = index;
    level = (int)(2 * MarkerMagicMainActivity.density);
    color = Color.RED;
    // Read from the given context's display metrics; used only to scale the drawable in
    // getDrawableAt.
    density = context.getResources().getDisplayMetrics().density;
    drawable = activity.getToolDrawable(index);
  }

  @Override
  public Drawable getDrawableAt(float x, float y) {
    // A 24x24 drawable at density 2 becomes a 48x48 box; at (100, 100) its bounds are (76, 76,
    // 124, 124). The bounds are set on the single shared drawable, so each call moves the same
    // object.
    Util.setDrawableBounds(drawable, x, y, 
        drawable.getIntrinsicWidth() * density, 
        drawable.getIntrinsicHeight() * density);
    return drawable;
  }

  @Override
  public void init() {
    onSelect(level, true);
  }

  @Override
  public void onSelect(int pos, boolean notify) {
    // strokeWidth gets the level held before this call; level then takes pos.
    strokeWidth = level;
    level = pos;

    if (notify) notifyListeners();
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
    // Applies the parsed saved values and notifies listeners through onSelect.
    activate();
  }
 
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
    onSelect(level, true);
  }

  @Override
  public Drawable getDrawable() {
    return drawable;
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
