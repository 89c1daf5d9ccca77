// Stand-in for the Vungle SDK (not served here): why a load or play failed.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int AD_UNABLE_TO_PLAY = 10;
    public static final int VUNGLE_NOT_INTIALIZED = 9;

    /**
     * This stub keeps the code only in the message text, unlike the Vungle SDK, which stores it
     * for getExceptionCode().
     */
    public VungleException(int code) {
        super("Vungle error " + code);
    }
}
