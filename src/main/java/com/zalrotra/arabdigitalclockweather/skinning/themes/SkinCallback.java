/*
 * Completion hook that SkinLoaderTask invokes after its image extraction finishes.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

public abstract class SkinCallback {

    public abstract void onComplete();

}
