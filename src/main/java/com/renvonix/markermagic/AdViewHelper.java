/*
 * Builds a banner ad view and switches its visibility. createAdView makes and loads a banner only
 * when none is passed in, then adds the view to the container in either case. setAdVisibilityOnUi
 * posts both the container change and the ad's parent change to the UI thread.
 */
package com.renvonix.markermagic;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewHelper {

	public static AdView createAdView(LinearLayout container, AdView adView, Activity activity, String id) {
		if (adView == null) {
			// Create an ad.
			adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);

			adView.setAdUnitId(id);

			adView.loadAd(new AdRequest.Builder().build());

		}

		container.addView(adView);
		return adView;

	}

	public static void setAdVisibility(boolean visible, View adView) {
		if (adView != null) {
			try {

				// This toggles the ad's parent, not the ad itself. INVISIBLE keeps the layout
				// space, and a detached ad has a null parent, which lands in the catch below.
				if (!visible) {
					((View) (adView.getParent())).setVisibility(View.INVISIBLE);
				} else {
					((View) (adView.getParent())).setVisibility(View.VISIBLE);
				}
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setAdVisibilityOnUi(final boolean visible, final View container, final View adView, final Activity activity) {
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (container != null) {
						container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					}
					setAdVisibility(visible, adView);
				}
			});
		}
	}
}
