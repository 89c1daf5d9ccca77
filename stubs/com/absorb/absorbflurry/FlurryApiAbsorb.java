// Stand-in for the Flurry analytics helper (not served here): logs that it ran.
package com.absorb.absorbflurry;

import android.app.Activity;
import android.util.Log;

public class FlurryApiAbsorb {
    public static void flurryInit(Activity activity) {
        Log.i("FlurryApiAbsorb", "flurryInit");
    }
}
