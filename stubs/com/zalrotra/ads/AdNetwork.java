// Stand-in for the ad service's network ids: ads are not rebuilt here.
package com.zalrotra.ads;

public final class AdNetwork {
    public static final int ADMOB = 1;
    public static final int INMOBI = 2;
}
