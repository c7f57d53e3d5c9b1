/*
 * One recorded mark: its type, color, size and shape, where the shape is held as an Android Path,
 * a Stroke of points, or both. toString writes "T<type>C<color>S<size>P<stroke text>". parse reads
 * the first three numbers and passes the text from "P" onward to Stroke.parse. getPath prefers the
 * stored Path and otherwise builds one from the Stroke.
 */
package com.renvonix.markermagic.drawing;

import android.graphics.Path;
import android.graphics.PathMeasure;

public class MarkerRecord {
  
  Path path;
  Stroke marker;
  int color;
  int size;
  int type;

  public MarkerRecord() { }
  
  public MarkerRecord(int type, Path path, int color, int size) {
    this.type = type;
    this.path = path;
    this.color = color;
    this.size = size;
  }
  
  public MarkerRecord(int type, Path path, Stroke marker, int color, int size) {
    this.type = type;
    this.marker = marker;
    this.path = path;
    this.color = color;
    this.size = size;
  }

  public MarkerRecord(int type, Stroke marker, int color, int size) {
    this.type = type;
    this.marker = marker;
    this.color = color;
    this.size = size;
  }
  
  public Stroke getMarker() {
    return marker;
  }

  public void parse(String lineawithtype) {
    
    // For "T2C-65536S12P..." this gives type 2, color -65536 and size 12; the text from "P" onward
    // goes to the Stroke.
    type = Integer.parseInt(lineawithtype.substring(1, lineawithtype.indexOf("C"))); //Record type
    String linea = lineawithtype.substring(lineawithtype.indexOf("C"));
    color = Integer.parseInt(linea.substring(1, linea.indexOf("S"))); //Color
    linea = linea.substring(linea.indexOf("S"));
    size = Integer.parseInt(linea.substring(1, linea.indexOf("P"))); //Size    
    
    linea = linea.substring(linea.indexOf("P"));
    // An existing Stroke is reused and parses the new text.
    if (this.marker == null) this.marker = new Stroke();
    marker.parse(linea);    
  }

  public int getType() {
    return type;
  }

  /**
   * The Stroke is turned into a Path anew on each call; with neither field set the result is null.
   */
  Path getPath() {
    if (path != null) return path;
    if (marker != null) return marker.toPath();
    return path;
  }
  
  int getColor() {
    return color;
  }

  int getSize() {
    return size;
  }
  
  @Override
  public String toString() {
    String result = "";
    result = "T" + type;
    result += "C" + color;
    result += "S" + size;
    // A record made from a Path alone takes its points from the path, one a pixel along it.
    if (marker == null) {
      // The points are kept in marker, so later toString and getMarker calls reuse them; a path
      // 10.5 long yields 11 points, at distances 0 to 10.
      marker = new Stroke();
      PathMeasure measure = new PathMeasure(path, false);
      float[] point = new float[2];
      for (float d = 0; d <= measure.getLength(); d++) {
        measure.getPosTan(d, point, null);
        marker.addPoint(point[0], point[1]);
      }
    }
    result += "P" + marker.toString();
    return result;
  }

}
