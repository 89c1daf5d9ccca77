// Stand-in for Facebook Audience Network (not served here): what every ad object gives its listener.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
