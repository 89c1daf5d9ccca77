// Stand-in for Facebook Audience Network (not served here): banner sizes.
package com.facebook.ads;

public enum AdSize {
    /**
     * One size here; Audience Network's AdSize has more.
     */
    BANNER_HEIGHT_50
}
