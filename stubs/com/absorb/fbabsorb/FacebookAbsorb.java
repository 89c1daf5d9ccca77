// Stand-in for the Facebook analytics helper (not served here): logs that it ran.
package com.absorb.fbabsorb;

import android.app.Activity;
import android.util.Log;

public class FacebookAbsorb {
    public static void init(Activity activity) {
        Log.i("FacebookAbsorb", "init");
    }
}
