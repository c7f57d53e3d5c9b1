/*
 * Hosts the drawing view and manages the banner ad, the in-app purchase that removes ads, stored
 * preferences, and image import and saving across the lifecycle. onCreate reads the ad-removal and
 * promotion flags first and starts billing only while ads are still on. It then calls
 * initDrawingView, which loads the preference file, sets the layout and attaches this activity to
 * the MyView. A picked image arrives through onActivityResult as importedUri and is applied in
 * onResume. onPause and onDestroy both go through closeDrawing, and the saved flag keeps onDestroy
 * from closing again after a pause.
 */
package com.renvonix.markermagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renvonix.billing.BillingHelper;
import com.renvonix.billing.BillingResult;
import com.renvonix.billing.Inventory;
import com.renvonix.billing.Purchase;
import com.renvonix.markermagic.util.Util;

import host.app.main.R;
import host.app.main.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MarkerMagicMainActivity extends Activity {

	/**
	 * Display scale factor, set in onCreate. updateAdPosition multiplies dp sizes by it; for
	 * example, 50 dp at density 2.0 gives 100 px.
	 */
	public static float density;
	/**
	 * Set false in onCreate and true at the end of closeDrawing, so onDestroy skips closeDrawing
	 * when a pause has already run it.
	 */
	boolean saved;

	/**
	 * Set true in onCreate and reset to false when ads were removed or a promotion is active.
	 * refreshAd and updateAdPosition do nothing while it is false.
	 */
	public boolean adsEnabled = false;
	/**
	 * Set by initAd once the banner exists. If initAd fails it stays false, so the next refreshAd
	 * retries.
	 */
	public boolean adsInitialized;

	AlertDialog exitDialog;

	/**
	 * Passed to MyView.loadBitmap when an imported image is applied in onResume.
	 */
	int imageOffsetY;
	int imageOffsetX;

	AdView adView;
	public boolean adsPending = false;

	/**
	 * Cleared when billing setup reports failure or throws.
	 */
	public boolean billingReady = true;

	private LinearLayout adContainer;
	private BillingHelper billingHelper;
	/**
	 * True when the stored purchase flag, the installed-package check or an inventory or purchase
	 * result says ads are removed.
	 */
	private boolean adsRemoved = false;
	
	public boolean showAdsOnCreate = false;

	private InterstitialAd interstitialAd;

	public MyView drawingView;

	public boolean landscapeImage;

	/**
	 * Set after the view is built and after each pause. The next window focus change clears it and
	 * refreshes the toolbar buttons.
	 */
	public boolean pendingRefresh;
	public Uri photoshopUri;

	/**
	 * Key names inside the "MyPreferences" file, used by loadPreferences and savePreferences.
	 */
	public String lastSavedIdKey = "lastSavedID";

	public String currentUriKey = "currentURI";

	public String mustShowVersionKey = "MustShowVersionScreen";

	private String lastUsedColorKey = "lastUsedColor";
	private String lastUsedBackgroundColorKey = "lastUsedBackgroundColor";
	private String lastUsedSizeKey = "lastUsedSize";
	private String startedWithVersionKey = "startedWithVersionString";
	public String versionStringKey = "currentVersionString";

	public static String logTag = "MagicM";

	/**
	 * Starts at 1 and is replaced only when the preference file holds the key.
	 */
	public int lastSavedId = 1;

	/**
	 * Read by onBackPressed and onKeyDown. Below 2, back presses go through framework key
	 * handling; at 2 or more, the drawing is saved and the activity finishes.
	 */
	public int backPressCount = 0;

	public boolean versionUpdated;

	/**
	 * 0 starts a blank drawing through setNew(0); any other value calls onNewDrawingFallback.
	 */
	public int startMode = 0;

	private boolean hasPromotion;

	/**
	 * Sharer waiting on a storage permission request, set by requestStoragePermission.
	 */
	com.renvonix.markermagic.drawing.ImageSharer permissionCallback;

	/**
	 * Creates the interstitial and reloads it from the close listener, so another ad is fetched
	 * after each close.
	 */
	private void setupInterstitial() {

		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		// Load the next interstitial once the current one is closed.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
			}
		});

		loadInterstitial();

	}

	private void loadInterstitial() {

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * Receives the inventory query started once billing setup succeeds. It stores whether the
	 * remove-ads SKU was bought through setAdsRemoved. A failed query changes nothing, so ads stay
	 * as they were.
	 */
	BillingHelper.QueryInventoryListener purchaseListener = new BillingHelper.QueryInventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result,
				Inventory inventory) {
			if (result.isFailure()) {

			} else if (inventory != null) {
				try {
					// update the UI
					adsRemoved = inventory.hasPurchase("mm_ad_001");
					setAdsRemoved(adsRemoved);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Request code 10001 comes back through onActivityResult, which passes it to billingHelper and
	 * then to inventoryListener. If billing was never set up, the call throws and the error is
	 * only logged.
	 */
	public void buyRemoveAds() {
		try {
			billingHelper
					.launchPurchaseFlow(this, "mm_ad_001", 10001,
							inventoryListener, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the flag under "hasRemovedAds" in the default preferences, which onCreate reads on
	 * the next launch. Hiding depends on the adsRemoved field rather than the argument, so both
	 * listeners assign the field before calling this.
	 */
	protected void setAdsRemoved(boolean hasRemoved) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hasRemovedAds", hasRemoved);
		editor.commit();

		if (adsRemoved) {
			adsEnabled = false;
			hideAd();
		}
	}

	/**
	 * Handles the end of the purchase flow. A successful purchase of the remove-ads SKU removes
	 * ads at once and stores that choice.
	 */
	BillingHelper.PurchaseFinishedListener inventoryListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result,
				Purchase purchase) {
			if (result.isFailure()) {

			} else if (purchase.getSku().equals("mm_ad_001")) {
				adsRemoved = true;
				setAdsRemoved(adsRemoved);
			}

		}
	};

	/**
	 * Saves preferences while the drawing view still holds the current brush, then shows the start
	 * screen, hides the ad and stores the drawing state. saved ends up true even if a step throws,
	 * because the catch swallows the error.
	 */
	private void closeDrawing() {
		saved = false;
		try {
			if (exitDialog != null) {
				exitDialog.dismiss();
			}
			drawingView.setVisibility(View.INVISIBLE);

			// Dropping the pending import keeps onResume from loading the same image again after a
			// pause.
			importedUri = null;

			savePreferences();
			drawingView.showStartScreen();
			refreshAd(false);

			saveDrawing();

		} catch (Exception e) {
			e.printStackTrace();
		}
		saved = true;
	}

	public Uri importedUri;
	public Uri savedUri;

	private void saveDrawing() {

		try {

			ImageHelper.saveState(this, drawingView);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Drawable getBackgroundDrawable(int i) {

		return null;
	}

	public Drawable getToolDrawable(int buttonIndex) {

		return null;
	}

	public void hideAd() {
		AdViewHelper.setAdVisibilityOnUi(false, adContainer, adView, this);
	}

	/**
	 * Looks up the ad container and creates the banner at most once. adsInitialized is also set
	 * when adView already existed.
	 */
	public void initAd() {
		try {
			if (adsEnabled) {
				adContainer = (LinearLayout) findViewById(com.app.res.R.id.ad);

				if (adView == null) {
					adView = AdViewHelper.createAdView(adContainer, adView, this,
							"YOUR_AD_UNIT_ID");
				}

				adsInitialized = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs mounted external storage; without it the activity shows a message and finishes.
	 * attachActivity must follow findViewById, because it builds the drawing screen and toolbar
	 * that MyView's sizing, drawing and touch handling use.
	 */
	public void initDrawingView() {

		if (Util.isExternalStorageMounted()) {

			loadPreferences();

			setContentView(R.attr.actionModeWebSearchDrawable);

			drawingView = (MyView) findViewById(com.app.res.R.id.drawingview);

			drawingView.attachActivity(this);

			ImageHelper.checkWallpaperSupport(this);

		} else {
			Toast.makeText(this,
					"SD-card not available. Please check and restart",
					Toast.LENGTH_LONG).show();
			finish();
		}
		pendingRefresh = true;
	}

	/**
	 * Scans every installed application and compares package names exactly. It returns false when
	 * none matches.
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
		for (ApplicationInfo info : installedApps) {
			if (info.packageName.equals(packagename))
				return true;
		}
		return false;
	}

	/**
	 * An installed package with this hard-coded name counts as having ads removed in onCreate.
	 */
	private boolean isPaidVersionInstalled() {
		String packageName = "com.renvonix.magicmarker";
		return isPackageInstalled(packageName);
	}
	

	/**
	 * Compares the stored version code with the APK's. For example, stored 5 and APK 6 sets
	 * versionUpdated, stores 6, clears the must-show flag, and records the starting version only
	 * if none exists. A missing stored value reads as -1, so the first launch counts as an update.
	 * If the package lookup fails, the APK value stays -1 and nothing changes.
	 */
	public void loadPreferences() {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"MyPreferences", Context.MODE_PRIVATE);

		// Restore preferences
		if (sharedPreferences.contains(lastSavedIdKey)) {
			lastSavedId = sharedPreferences.getInt(lastSavedIdKey, 1);

		}

		int versionInPrefs = sharedPreferences.getInt(versionStringKey, -1);

		int versionInApk = -1;
		try {
			versionInApk = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (versionInApk > versionInPrefs) {
			versionUpdated = true;
			editor.putInt(versionStringKey, versionInApk);
			editor.putBoolean(mustShowVersionKey, false);
			if (!sharedPreferences.contains(startedWithVersionKey)) {
				editor.putInt(startedWithVersionKey, versionInApk);
			}
			editor.commit();

		}
		editor.commit();

	}

	/**
	 * Needs an attached drawingView, because it reads brush size, brush colour and background
	 * colour from it. With no savedUri, null is written for the URI key.
	 */
	public void savePreferences() {

		SharedPreferences.Editor editor = getSharedPreferences(
				"MyPreferences", Context.MODE_PRIVATE).edit();
		editor.putInt(lastSavedIdKey, lastSavedId);
		editor.putInt(lastUsedSizeKey, drawingView.getCurrentBrushSize());
		editor.putInt(lastUsedColorKey, drawingView.getCurrentBrushColor());
		editor.putInt(lastUsedBackgroundColorKey,
				drawingView.getMyDrawingScreen().bgColor);
		if (savedUri != null) {
			editor.putString(currentUriKey, savedUri.getPath());
		} else {
			editor.putString(currentUriKey, null);
		}
		editor.commit();

	}

	/**
	 * Empty hook called after every window focus change.
	 */
	public void onFocusSettled() {
	}

	/**
	 * Empty hook used by startNewDrawing when startMode is not 0.
	 */
	public void onNewDrawingFallback() {
	}

	public void onReady() {
	}

	/**
	 * Billing sees each result first; only results it does not handle reach the image logic. Code
	 * 2 is MyView.pickImage. Success stores the picked URI for onResume to load, while a cancel or
	 * any other code puts the view in state 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Pass on the activity result to the helper for handling
		if (billingHelper == null
				|| !billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
			if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					importedUri = intent.getData();
					landscapeImage = false;
				} else {
					drawingView.drawingState = 2;
				}
			} else
				drawingView.drawingState = 2;
		}

	}

	/**
	 * From state 8 (colour picker), it returns to state 9 with the ad hidden and buttons shown.
	 * From state 6, it moves to 9 through setState and drops any pending import.
	 */
	@Override
	public void onBackPressed() {

		if (drawingView.drawingState == 8) {
			drawingView.drawingState = 9;
			refreshAd(false);
			drawingView.invalidate();
			drawingView.setButtonVisibility(true);
		} else if (drawingView.drawingState == 6) {
			drawingView.setState(9);
			importedUri = null;
			drawingView.invalidate();
		} else {
			if (backPressCount < 2) {
				// super.onKeyDown is Activity's handler, not this class's override, so this does
				// not loop back into onKeyDown.
				super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN));
			} else {

				saveDrawing();
				finish();

			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The flags that decide whether ads show are read before billing starts. initDrawingView runs
	 * last so the view exists for the later lifecycle calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.init(this);
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		adsEnabled = true;
		billingReady = true;
		saved = false;
		
		if (showAdsOnCreate){
			setupInterstitial();
		}
		
		// Restore preferences

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		hasPromotion = prefs.getBoolean("hasPromotion", false);
		adsRemoved = prefs.getBoolean("hasRemovedAds", false);
		// An installed package counts as removal for this run only; it is not written back to
		// preferences.
		if (!adsRemoved) {
			boolean paidVersionInstalled = isPaidVersionInstalled();
			if (paidVersionInstalled) {
				adsRemoved = true;
			}
		}

		SharedPreferences sharedPreferences = getSharedPreferences(
				"MyPreferences", Context.MODE_PRIVATE);

		int versionInPrefs = sharedPreferences.getInt(versionStringKey, -1);

		// -1 means "MyPreferences" has no stored version, which is the first launch. In that case
		// firstTime=false is written to the default preferences.
		if (versionInPrefs == -1) {
			editor.putBoolean("firstTime", false);
			editor.commit();

		}
		if (adsRemoved || hasPromotion) {
			adsEnabled = false;
		} else {
			try {

				// Billing runs only while ads can still be removed. The setup callback queries the
				// remove-ads SKU, and purchaseListener applies the answer. A failure or exception
				// clears billingReady and leaves ads on.
				billingHelper = new BillingHelper(this, new TitleBuilder(
						this).build(this));
				billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {

					@Override
					public void onSetupFinished(BillingResult result) {

						if (!result.isSuccess()) {
							billingReady = false;
							Log.e("MagicM", " couldn't setup IAPHelper.");

						} else { // Hooray, IAP is fully set up!

							List<String> moreSkus = new ArrayList<String>();
							moreSkus.add("mm_ad_001");

							billingHelper.queryInventoryAsync(true, moreSkus, purchaseListener);
						}

					}
				});
			} catch (Exception e) {
				Log.e("MagicM", " Exception couldn't setup IAPHelper.");
				billingReady = false;
				e.printStackTrace();
			}
		}
		initDrawingView();
	}

	/**
	 * Closes the drawing only if no pause did, saves the state again, then releases billing.
	 * Setting billingHelper to null makes onActivityResult skip the disposed helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!saved) {
			closeDrawing();
		}
		saveDrawing();
		try {
			if (billingHelper != null) {
				billingHelper.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		billingHelper = null;

	}

	/**
	 * Back presses are consumed while backPressCount is below 2, and repeats from a held key are
	 * ignored. Otherwise the framework handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (backPressCount < 2 && event.getRepeatCount() == 0) {

				onBackPressed();
			}

			if (backPressCount < 2) {

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The banner is paused before super. closeDrawing then saves everything, and pendingRefresh
	 * makes the next focus gain refresh the toolbar.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}

		super.onPause();

		closeDrawing();
		pendingRefresh = true;
	}

	/**
	 * Codes 1 to 3 come from requestStoragePermission. The sharer is called only when the first
	 * result is granted; a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
			case 2:
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (permissionCallback != null) {
						permissionCallback.onPermissionResult(requestCode);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Called by MyView.onSizeChanged once the view has a non-zero size, after the drawing bitmaps
	 * are allocated.
	 */
	public void restoreDrawing() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = prefs.edit();

		ImageHelper.restoreState(this, drawingView);
		editor.commit();

	}

	/**
	 * With a pending import, this loads a scaled bitmap into the view. MyView.loadBitmap clears
	 * importedUri, so the import runs once. Without an import it returns to drawing. Missing
	 * storage shows a message and finishes the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (Util.isExternalStorageMounted()) {

			if (importedUri != null) {
				try {
					Bitmap b = ImageHelper.loadScaledBitmap(this,
							importedUri, this,
							drawingView.getMyDrawingScreen());
					if (b != null) {

						drawingView.loadBitmap(b, landscapeImage, imageOffsetX,
								imageOffsetY);
						b.recycle();

						try {
							// An RGB_565 copy is compressed to the private file "latestfilesaved",
							// so the background thread never touches the view's own bitmap.
							Bitmap bitmap = drawingView.getBitmapOwner().baseBitmap
									.copy(Bitmap.Config.RGB_565, true);
							OutputStream stream = openFileOutput(
									"latestfilesaved", Context.MODE_PRIVATE);
							// The thread owns the copy and the stream: it recycles the copy and
							// closes the stream even when compression fails.
							Thread t = new Thread() {
								@Override
								public void run() {
									try {
										bitmap.compress(
												Bitmap.CompressFormat.PNG,
												100, stream);
										bitmap.recycle();
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											stream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							};

							t.start();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						drawingView.changeState(9);
					} else {
						Toast.makeText(
								this,
								"Couldn't open image, something went wrong during import",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							this,
							"Couldn't open image, something went wrong during import",
							Toast.LENGTH_SHORT).show();
				}

			} else {

				drawingView.returnToDrawing();
			}
			drawingView.invalidate();
			drawingView.setVisibility(View.VISIBLE);

		} else {
			Toast.makeText(this,
					"SD-card not available. Please check and restart",
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Trackball movement only moves state 3 to state 2. Returning false leaves the event for
	 * default handling.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (drawingView.drawingState == 3) {
			drawingView.drawingState = 2;
			drawingView.invalidate();
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag limits the toolbar refresh to the first focus change after a view build or
		// pause.
		if (pendingRefresh) {
			pendingRefresh = false;
			drawingView.refreshButtons();
			drawingView.refreshButtons();
		}
		onFocusSettled();
	}

	/**
	 * Creates the banner on first use, then shows or hides it on the UI thread.
	 */
	public void refreshAd(boolean shouldShow) {
		if (adsEnabled) {

			if (!adsInitialized) {
				initAd();
			}
			AdViewHelper.setAdVisibilityOnUi(shouldShow, adContainer, adView, this);
		}
	}

	public void startNewDrawing() {

		if (startMode == 0) {
			drawingView.setNew(0);
		} else {
			onNewDrawingFallback();
		}
		drawingView.setState(9);
	}

	/**
	 * Places the banner above the toolbar: topMargin = toolbar top - (ad height + 10 dp). For
	 * example, top 1000 px at density 2 with an unmeasured container gives 1000 - (100 + 20) =
	 * 880. The method returns early until initAd has run, because adContainer is null before then.
	 */
	public void updateAdPosition(float topOfToolbar) {

		if (!adsEnabled)
			return;
		if (adsEnabled && !adsInitialized)
			return;
		try {
			RelativeLayout.LayoutParams params;
			params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();

			int adHeight = (int) (50 * density);
			// Before layout the container height is 0, so the 50 dp estimate is used instead.
			if (adContainer.getHeight() > 0) {
				adHeight = adContainer.getHeight();
			}
			params.topMargin = (int) topOfToolbar
					- (adHeight + (int) (10 * density));

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adContainer.setLayoutParams(params);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void requestStoragePermission(com.renvonix.markermagic.drawing.ImageSharer sharer, int requestCode) {
		// The callback is stored before the request so onRequestPermissionsResult can reach it.
		this.permissionCallback = sharer;
		ActivityCompat.requestPermissions(this, new String[]{
			"android.permission.WRITE_EXTERNAL_STORAGE"
		}, requestCode);
	}
}
