package host.app.main;

import android.content.Context;

/**
 * Start-up hook that MarkerMagicMainActivity.onCreate calls before anything else. Nothing has to
 * be prepared before the activity starts, so it does no work.
 */
public class Utils {

	public static void init(Context context) {
	}
}
