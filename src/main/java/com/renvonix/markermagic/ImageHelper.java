package com.renvonix.markermagic;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renvonix.markermagic.util.Util;
import com.renvonix.markermagic.screen.DrawingView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that load, scale and save the drawing's background image, set the wallpaper and
 * persist state to the default shared preferences.
 */
public class ImageHelper {

	

	/** 
	 * Keeps original aspect ratio instead of scaling arbitrarily.
	 * The bitmap is scaled up to cover the screen and the centering offsets
	 * are stored in the activity.
	 */
	public static Bitmap scaleToScreen(MarkerMagicMainActivity act, Bitmap bitmap, DrawingView sketch){
		
		// The view size is the scaling target, so the view must already be laid out; a zero size
		// gives a zero target.
		final int screenWidth = sketch.getView().getWidth();
		final int screenHeight = sketch.getView().getHeight();
		
		if(bitmap == null) return null;
		Bitmap resizedBitmap = null;
				
        int nh = bitmap.getHeight();
        int nw = bitmap.getWidth();
        double sw = screenWidth;
        double sh = screenHeight;
        
        // For a landscape image, the target's width and height are swapped, so the image is fitted to
        // the rotated screen.
        if(act.landscapeImage){
        	sw = screenHeight;
        	sh = screenWidth;
           
        }
		
        float hscale = (float) (sh / nh);
        float wscale = (float) (sw / nw);
        float scale = 1;
        
        // Scaling happens only when the image is smaller than the target on some side, and then
        // uses the larger ratio so both sides cover the target. An image larger on both sides
        // keeps scale 1 and is never shrunk here.
        if(nw < sw){
        	scale = wscale;
        	if(wscale >= hscale){
        		scale = wscale;
        	}else{
        		scale = hscale;
        	}
        }

        // Example: 400x300 image on a 720x1280 target gives wscale 1.8 and hscale 4.27, so scale
        // is 4.27 and the result is 1706x1280.
        if(nh < sh){
        	if(wscale >= hscale){
        		scale = wscale;
        	}else{
        		scale = hscale;
        	}
        }
        
     // calculate the scaled dimensions
        int scaledWidth  = (int)(nw * scale);
        int scaledHeight = (int)(nh * scale);

        float halfHeight = 0;
        float halfWidth  = 0;
        
        // calculate the automatically centered margin
        if (scaledHeight > sh){
            halfHeight = (float) ((scaledHeight - sh) / 2.0);
        }
        
        // Continuing the example, (1706 - 720) / 2 = 493, stored as -493 so drawing at that offset
        // centres the overflow.
        if (scaledWidth > sw){
            halfWidth = (float) ((scaledWidth - sw) / 2.0);
        }
        
        act.imageOffsetX = (int) -halfWidth;
        act.imageOffsetY = (int) -halfHeight;

        // create the scaled bitmap
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        
        // createScaledBitmap can return the same instance when the size is unchanged; recycling it
        // then would invalidate the returned bitmap.
        if(resizedBitmap != bitmap){
    		bitmap.recycle();
        }
		return resizedBitmap;
	}


	/**
	 * Decodes the image and scales it to the screen; a landscape image
	 * sets the activity's landscapeImage.
	 */
	public static Bitmap loadScaledBitmap(MarkerMagicMainActivity act, Uri imageUri, Context context, DrawingView sketch){
		// The sampling step reads landscapeImage before this call updates it. Nothing here sets it
		// back to false.
		Bitmap sourcePic = ImageHelper.decodeSampledBitmap(act, imageUri, context, sketch);
		if(sourcePic == null) return null;
		
		int w = sourcePic.getWidth();
		int h = sourcePic.getHeight();
		// Width greater than height is landscape; landscapeImage must be set before scaleToScreen,
		// which reads it.
		if(h < w){
			
			act.landscapeImage = true;
			sourcePic = ImageHelper.scaleToScreen(act, sourcePic, sketch);
			
		}else{
			
			sourcePic = ImageHelper.scaleToScreen(act, sourcePic, sketch);
		}
		
		return sourcePic;
	}
	
	/**
	 * Decodes the image, subsampled by powers of two down to about the screen size.
	 */
	public static Bitmap decodeSampledBitmap(MarkerMagicMainActivity act, Uri imageUri, Context context, DrawingView sketch){
		
		final int screenWidth = sketch.getView().getWidth();
		final int screenHeight = sketch.getView().getHeight();
		BitmapFactory.Options options = new BitmapFactory.Options();
		   //Get the dimensions of the bitmap
		   options.inJustDecodeBounds = true;
		   
		   try {
			// Bounds-only pass: reads outWidth and outHeight without allocating pixels. The stream
			// is consumed and closed, so the real decode opens a new one.
			InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
		
		   
		   int photoHeight = options.outHeight;
		   int photoWidth = options.outWidth;
		   
		   // Determine how much to scale down the image
		   int scaleFactor = 1;
		   int maxWidth = 0;
		   int maxHeight = 0;
		   
		   
		   // Limits follow the same width and height swap as scaleToScreen.
		   if(act.landscapeImage){
			   maxWidth = screenHeight;
			   maxHeight = screenWidth; 
		   }else{
		   
			   maxWidth = screenWidth;
			   maxHeight = screenHeight;
		   }
		   // Halves while half the size still exceeds a limit. Example: 4000x3000 within 1080x1920
		   // gives one halving, so inSampleSize is 2 and the decode is about 2000x1500. If the
		   // bounds pass fails, the sizes are -1, the loop never runs and the factor stays 1.
		   while (photoWidth / 2 > maxWidth || photoHeight / 2 > maxHeight) {
			   photoWidth /= 2;
		       photoHeight /= 2;
		       scaleFactor *= 2;
		       
		   }

		   // Now decode the bitmap with inSampleSize set
		   options =	new BitmapFactory.Options();
		   options.inSampleSize = scaleFactor;
		   Bitmap tempBitmap = null; 
		   
			try {
				InputStream stream = context.getContentResolver().openInputStream(imageUri);
				tempBitmap = BitmapFactory.decodeStream(stream, null, options);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		   return tempBitmap;

		   
	   } catch (IOException e1) {
		e1.printStackTrace();
		return null;
	   }

	   
	}
	

	

	
	/**
	 * Reads from the app's private file storage. Returns null for a missing file, a read error or
	 * undecodable data.
	 */
	public static Bitmap loadBitmapFile(String strFile, MarkerMagicMainActivity act) {
        try {
           FileInputStream stream = act.openFileInput(strFile);
           Bitmap bmp = BitmapFactory.decodeStream(stream, null, null);
           stream.close();
           return bmp;
        }
        catch (FileNotFoundException e) {
         
              e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return null;
	}
	

	
	/**
	 * The dialog is dismissed in finally, so it closes whether or not the wallpaper was set.
	 */
	public static void setAsWallpaper(Context context, DrawingView sketch){
		
		final ProgressDialog ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setTitle("Preparing wallpaper");

		ringProgressDialog.show();
		Util.sleep(1000);

		int screenWidth = sketch.getView().getWidth();
		int screenHeight = sketch.getView().getHeight();
		try {
			int outWidth = screenWidth;
			int outHeight = screenHeight;
			
			// Views wider than 320 use the system's desired wallpaper size; smaller ones use the
			// view size.
			if(screenWidth > 320){
				outWidth = context.getWallpaperDesiredMinimumWidth();
				outHeight = context.getWallpaperDesiredMinimumHeight();

			}
			Bitmap temp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
			Canvas tempCan = new Canvas(temp);
			tempCan.save();
			int leftOffset = 0;
			int topOffset = 0;
			
			// center the image
			if(screenWidth > 320){

				if(outWidth > screenWidth){

					// Centres the drawing on a larger wallpaper. Example: 1440 wide on a 720 view
					// gives an offset of 360.
					leftOffset = (outWidth - screenWidth) / 2;

				}
				if(outHeight > screenHeight){

					topOffset = (outHeight - screenHeight) / 2;
				}
				
			}
			

			// The base bitmap is drawn first, then the layer over it; RGB_565 has no alpha, so a
			// blank drawing becomes solid black.
			if (!sketch.blank ) {
				tempCan.drawBitmap(sketch.baseBitmap, leftOffset, topOffset, null);
				tempCan.drawBitmap(sketch.layerBitmap, leftOffset, topOffset, null);
				tempCan.restore();
			}else{
				
				tempCan.drawColor(Color.BLACK);
			}

			context.setWallpaper(temp);
			temp.recycle();
			ringProgressDialog.dismiss();
			Toast.makeText(context, "New wallpaper set",Toast.LENGTH_SHORT).show();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ringProgressDialog.dismiss();
		}

	}
	
	/**
	 * Only checks that the class exists, without initialising it. Any Throwable, including linkage
	 * errors, counts as absent.
	 */
	public static void checkWallpaperSupport(MarkerMagicMainActivity act) {
	    try {
	        Class.forName("android.app.WallpaperManager", false, null);
	        act.backPressCount = 2;
	    } catch (Throwable e) {
	        act.backPressCount = 0;
	    }
	}
	
	public static void restoreState(MarkerMagicMainActivity act, MyView view) {
		try{

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);

			// Keys must match saveState: "history" holds the stroke history, "activetool" the
			// active brush.
			String history = sp.getString("history",null);
			String activeTool = sp.getString("activetool", null);
			int backgroundType = sp.getInt("backgroundtype", 0);
			int backgroundColor = sp.getInt("backgroundcolor", Color.BLACK);
			

			// Background type and colour are applied before any history or bitmap is restored.
			view.getMyDrawingScreen().backgroundType = backgroundType;
			view.getMyDrawingScreen().bgColor = backgroundColor;

			if(activeTool != null && activeTool.length() > 0 ){
				view.restoreActiveTool(activeTool);
			}
			
			// A non-zero background type reloads the private file "latestfilesaved"; zero clears
			// the screen instead.
			if(backgroundType != 0){
				
		        Bitmap bmp = loadBitmapFile("latestfilesaved", act);
		        if(bmp != null){
		        	view.loadBitmap(bmp, act.landscapeImage, 0, 0);
		        } 
		 
			}else{
			
				
				view.getMyDrawingScreen().clearAll();
				
			}
			
			// Any exception is swallowed and the remaining steps are skipped.
			if(history != null && history.length() > 0) view.loadHistory(history);
			
			view.returnToDrawing();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void editImage(MarkerMagicMainActivity act){
		Intent editIntent = new Intent();
		editIntent.setAction(android.content.Intent.ACTION_EDIT);
		
		editIntent.setDataAndType(act.photoshopUri, "image/png");
		
		try{
			// Results come back with request code 3. With no editor installed, nothing happens and
			// the user sees nothing.
			act.startActivityForResult(editIntent, 3);
	    }catch(ActivityNotFoundException anf){
	    	
	    }

		
	}
	
	/**
     * save drawing state to the preferences
     */
    static public void saveState(MarkerMagicMainActivity act, MyView view) {
    	// Writes only while the "lastfilesaved" flag is false. commit() writes synchronously on
    	// the calling thread.
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
	    	boolean lastFileSaved = sp.getBoolean("lastfilesaved",false);
	    	if(!lastFileSaved){    		
	    				
	    		SharedPreferences.Editor editor = sp.edit();
	    		
	    		editor.putString("history", view.getHistoryText());
	    		editor.putInt("backgroundtype", view.getMyDrawingScreen().backgroundType);
	    		editor.putInt("backgroundcolor", view.getMyDrawingScreen().bgColor);
	    		editor.putString("activetool", view.getActiveToolText());
	    		editor.putBoolean("latestfilesaved", true);
	    		editor.commit();
	    		
	    	}

    }
	
	

	
}
