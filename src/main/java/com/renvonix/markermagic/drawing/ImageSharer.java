/*
 * Exports the current drawing as a PNG. Each export copies baseBitmap into an RGB_565 bitmap and
 * draws layerBitmap over it. Saving, sharing and setting the wallpaper each check
 * WRITE_EXTERNAL_STORAGE first. If it is missing, they ask the activity for it with request code
 * 1, 2 or 3, and onPermissionResult later resumes the matching action. A save goes through
 * PictureNameDialog, which calls save back with the chosen name, and writes to the public Pictures
 * folder. A share runs exportForShare on an AsyncTask, then sends ACTION_SEND with a FileProvider
 * content URI. Most paths end with view.setState(9).
 */
package com.renvonix.markermagic.drawing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.renvonix.markermagic.MarkerMagicMainActivity;
import com.renvonix.markermagic.MyView;
import com.renvonix.markermagic.dialogs.PictureNameDialog;
import com.renvonix.markermagic.screen.DrawingView;
import com.renvonix.markermagic.util.Util;
import com.kkfka.jafkajfahk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSharer implements PictureNameDialog.SaveListener {
  
  MyView view;
  Intent shareIntent;
  Context context;
  MarkerMagicMainActivity activity;
  /**
   * Set to defaultExtension at the start of each saveBitmap call.
   */
  private String extension = "";
  private String defaultExtension = ".png";
  
  public ImageSharer(Context context, MyView view2) {
    this.context = context;
    this.activity = view2.getActivity();
    this.view = view2;
  }

  /**
   * Creates savepath if it is absent, then the .nomedia file in it. An IOException is logged, not
   * thrown.
   */
  static void createNoMediaFile(String savepath) {
    File vFile;
    vFile = new File(savepath, ".nomedia");

    // The parent of the .nomedia file is savepath itself, so this creates the folder;
    // createNewFile returns false without error when the file already exists.
    vFile.getParentFile().mkdirs();
    try {
      vFile.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns true for a path that does not exist. For a directory it deletes the children depth
   * first and returns false at the first failure, otherwise the result of deleting the directory.
   * A null argument or an existing plain file gives false without deleting anything.
   */
  public static boolean deleteRecursive(File fileOrDirectory) {
    boolean mustclean = false;
    if (fileOrDirectory != null) {
      if (fileOrDirectory.exists() == false) return true;
      
      if (fileOrDirectory.isDirectory()) {
        String[] children = fileOrDirectory.list();
        
        if (children != null) {
          for (int i = 0; i < children.length; i++) {
            File child = new File(fileOrDirectory, children[i]);
            // A null or empty child list skips straight to deleting the directory itself.
            if (child.isDirectory()) mustclean = deleteRecursive(child);
            else mustclean = child.delete();
            if (mustclean == false) return mustclean;
          }
        }
        
        // The directory is now empty so delete it
        mustclean = fileOrDirectory.delete();
        if (mustclean == false) return mustclean;
      }
    }
    return mustclean;
  } 
  
  /**
   * Writes the composite to <external storage>/Pictures/<filename>.png, then broadcasts a
   * media-scan request for the file. A FileNotFoundException makes it return false before that
   * broadcast.
   */
  private boolean saveBitmap(String filename) {
    extension = defaultExtension;
    FileOutputStream fos = null;
    String fileNameWithExtension = filename + extension;
    // The mutable copy keeps baseBitmap itself unchanged; RGB_565 has no alpha channel, so the
    // saved picture is fully opaque.
    Bitmap base = view.getBitmapOwner().baseBitmap.copy(Bitmap.Config.RGB_565, true);

    Canvas baseCanvas = new Canvas(base);
    baseCanvas.drawBitmap(view.getBitmapOwner().layerBitmap, 0, 0, null); //render layer

    String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
        
    try {
      File dir = new File(mPath); 
      if (!dir.exists()) { 
        dir.mkdirs(); 
      }
      File file = new File(mPath, fileNameWithExtension);
      fos = new FileOutputStream(file);
      if (base != null)  {
        // PNG is lossless, so Android ignores the quality value of 100.
        base.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
    } catch (FileNotFoundException e) {
        e.printStackTrace();
        Log.w("MM", e);
        return false;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    
    File file = new File(mPath, fileNameWithExtension);
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(file);
    mediaScanIntent.setData(contentUri);
    view.getActivity().sendBroadcast(mediaScanIntent);
    
    boolean match = fileNameWithExtension.equals("Filename");
    return !match;
  }

  private boolean saveWithToast(String filename, boolean saveToSD, boolean send) {
    // create bitmap screen capture
    DrawingView dv = view.getBitmapOwner();
    Bitmap bitmap = dv.baseBitmap.copy(Bitmap.Config.RGB_565, true);

    Canvas c = new Canvas(bitmap);
    c.drawBitmap(dv.layerBitmap, 0, 0, null); //render layer

    // saveBitmap builds and writes its own composite; its result alone picks which toast is shown.
    boolean success = saveBitmap(filename);
    
    if (success) Toast.makeText(context, "Imaged saved to album", Toast.LENGTH_SHORT).show();
    else Toast.makeText(context, "Saving image failed", Toast.LENGTH_SHORT).show();
    
    return success;
  }

  /**
   * Works in a fixed "sent" folder on external storage. On first use (the folder is empty or
   * cannot be listed) it creates the .nomedia file there. Otherwise it prunes entries older than
   * 14 days, keeping .nomedia. The PNG goes into a new subfolder named after the current
   * millisecond time. Returns a FileProvider URI, or null when writing fails.
   */
  private Uri exportForShare(String filename) {
    String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.markermagic/files/sent";
    File vFileDir = new File(mPath);
    if (!vFileDir.exists()) vFileDir.mkdirs();
    File[] vFile = vFileDir.listFiles();

    if (vFile == null || vFile.length <= 0) {
      createNoMediaFile(mPath);
    } else {
      for (File file : vFile) {
        try {
          // 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, which still fits in an int; an exception
          // on one entry skips only that entry.
          if ((file != null) && !file.getName().equals(".nomedia") && file.lastModified() < (Util.now() - 14 * 24 * 60 * 60 * 1000)) { //deleting older then 2 weeks
            deleteRecursive(file);
          }
        } catch (Exception e) {
          continue;
        }
      }
    }
    
    // create a File object for the parent directory
    mPath += "/" + Util.now();
    File exportDirectory = new File(mPath);
    if (!exportDirectory.exists()) exportDirectory.mkdirs();

    FileOutputStream fos = null;
    String fileNameWithExtension = filename + ".png";
    File file = new File(mPath, fileNameWithExtension);
    Bitmap base = view.getBitmapOwner().baseBitmap.copy(Bitmap.Config.RGB_565, true);

    Canvas baseCanvas = new Canvas(base);
    baseCanvas.drawBitmap(view.getBitmapOwner().layerBitmap, 0, 0, null); //render layer
    try {
      fos = new FileOutputStream(file);
      if (base != null)  {
        base.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
      fos.flush();
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    
    // FileProvider only maps files that lie under paths configured for a provider with this
    // authority, and throws IllegalArgumentException for any other file.
    Uri contentUri = FileProvider.getUriForFile(
              context,
              context.getApplicationContext().getPackageName() + ".provider",
              file);
    return contentUri;

  }

  private boolean hasStoragePermission() {
    return ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Request code 1 leads back to showSaveDialog through onPermissionResult.
   */
  public void saveImage() {
    // Check if we need to request permission
    if (!hasStoragePermission()) {
      view.getActivity().requestStoragePermission(this, 1);
    } else {
      showSaveDialog();
    }
  }

  /**
   * The codes are those passed by saveImage (1), requestShare (2) and requestWallpaper (3); any
   * other code is ignored.
   */
  public void onPermissionResult(int requestCode) {
    switch (requestCode) {
      case 1:
        showSaveDialog();
        break;
      case 2:
        shareImage();
        break;
      case 3:
        showWallpaperDialog();
        break;
      default:
        break;
    }
  }

  /**
   * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI. Both failure
   * branches show a toast, and the finally block resets the view state to 9 after a launch as
   * well.
   */
  public void shareUri(Uri contentUri) {
    try {
          shareIntent = new Intent();
          shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
          shareIntent.setType("image/png");
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          int requestCode = 1;
          view.launchActivity(shareIntent, requestCode);
        } catch(ActivityNotFoundException e) {
          e.printStackTrace();
          Toast.makeText(context, "Sorry, unable to find mms- or mail-clients.", Toast.LENGTH_LONG).show(); 
          view.setState(9);
        } catch(Exception e) {
          e.printStackTrace();
          Toast.makeText(context, "Sorry, unable to find mms- or mail-clients.", Toast.LENGTH_LONG).show();
          view.setState(9);
        } finally { 
          view.setState(9);
        }
  }
  
  /**
   * A raw AsyncTask: exportForShare runs on a worker thread and the URI is kept in contentUri, so
   * that onPostExecute can show toasts or start sharing on the UI thread.
   */
  private class SaveTask extends AsyncTask {

    Uri contentUri;
    
    protected Integer exportInBackground(Integer... params) {
      contentUri = exportForShare("MagicMarkerImage");
      
      return 0;
    }
    
    protected void onExportDone(Integer result) {
      if (contentUri != null) shareUri(contentUri);
      else {
        Toast.makeText(context, "Saving image failed", Toast.LENGTH_SHORT).show();
        view.setState(9);
      }
    }
    
    protected void reportProgress(Integer... values) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // shareImage passes an Integer[] into the varargs, so params is that array and the cast
      // holds.
      return exportInBackground((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      onExportDone((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
      reportProgress((Integer[]) values);
    }
    
  }
  
  /**
   * PictureNameDialog calls this with "_canceled" when no save is wanted; a failed save shows this
   * toast after saveWithToast's own one.
   */
  @Override
  public void save(String filename, boolean saveToSD, boolean send) {
    if (!filename.equals("_canceled")) {
      boolean success = saveWithToast(filename, saveToSD, send);
      if (!success) {
        Toast.makeText(context, "Sorry, saving to sd-card failed", Toast.LENGTH_SHORT).show();
      }
    }
    view.setState(9);
  }

  public void showSaveDialog() {
    PictureNameDialog picd = new PictureNameDialog(view.getActivityContext(), view.getActivity(), this);
    picd.setTitle(context.getText(R.string.savedialog_title));
    picd.show();
  }
  
  public void requestWallpaper() {
    // Check if we need to request permission
    if (!hasStoragePermission()) {
      view.getActivity().requestStoragePermission(this, 3);
    } else {
      showWallpaperDialog();
    }
  }
  
  /**
   * Both buttons dismiss the dialog and reset the view state to 9; only Ok calls setAsWallpaper
   * first.
   */
  public void showWallpaperDialog() {
    new AlertDialog.Builder(view.getActivityContext())
    .setIcon(ContextCompat.getDrawable(context, R.drawable.wallpaper1))
    .setTitle(R.string.wallpapertitle)
    .setMessage(R.string.wallpapertext)
    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            view.setAsWallpaper();
            view.setState(9);
        }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            view.setState(9);
        }
    }).show();
  }

  public void requestShare() {
    // Check if we need to request permission
    if (!hasStoragePermission()) {
      view.getActivity().requestStoragePermission(this, 2);
    } else {
      shareImage();
    }
    
  }

  /**
   * A new task is built each time because an AsyncTask instance can be executed only once.
   */
  public void shareImage() {
    SaveTask saveTask = new SaveTask();
    saveTask.execute(new Integer[0]);
  }
  
}
