// Stand-in for the Vungle SDK (not served here).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/**
 * Vungle's InitCallback also declares onAutoCacheAdAvailable, which is absent here.
 */
public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);
}
