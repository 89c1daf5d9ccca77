// Stand-in for the Vungle SDK (not served here): play settings; the defaults are used.
package com.vungle.warren;

public class AdConfig {
}
