package us.evveno.android.ads;

import android.content.Context;
import android.view.View;

/**
 * Makes the local banner a network shows in place of an ad.
 */
public interface AdFactory {
    View makeAdView(Context context);
}
