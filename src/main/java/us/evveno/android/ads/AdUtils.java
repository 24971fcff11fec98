/*
 * Static registry for ads: setup registers networks by name, the string init stores the default
 * network, default unit and size-specific units, and init(View) asks the chosen network to build a
 * container. All state is static and shared, so setup and the configuring init need to run before
 * init(View), or it returns null.
 */
package us.evveno.android.ads;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.evveno.android.util.Environment2;

public class AdUtils {

    private static String adUnitId;
    private static String adNetworkId;
    public final static LruCache<Long, String> adapters = new LruCache<Long, String>(5);
    private static Map<String, AdNetwork> adNetworks = new HashMap<String, AdNetwork>();
    private static List<AdUnit> adUnits = new ArrayList<AdUnit>();

    /**
     * The first listed unit whose minimums both fit wins, so order matters; e.g. units 728:90:A
     * then 320:50:B give B for 360x50, and the default unit for 300x50.
     */
    public static String getAdUnitId(int w, int h) {
        String adUnitId_ = adUnitId;
        for (AdUnit unit : adUnits) {
            if (w >= unit.minWidth && h >= unit.minHeight) {
                adUnitId_ = unit.id;
                break;
            }
        }
        return adUnitId_;
    }

    public static AdContainer init(View v) {
        return init(v, adNetworkId);
    }

    public static AdContainer init(View v, String adNetworkId) {
        AdContainer adContainer = null;
        AdNetwork adNetwork = adNetworks.get(adNetworkId);
        if (adNetwork != null) {
            adContainer = adNetwork.init(v);
        } else {
            // Marks an unknown or unset network name; null is returned.
            Environment2.launchCount = -1;
        }

        return adContainer;
    }

    public static void init(String adNetworkId_, String adUnitId_, String adUnits_) {
        if (!TextUtils.isEmpty(adNetworkId_)) {
            adNetworkId = adNetworkId_;
        }
        if (!TextUtils.isEmpty(adUnitId_)) {
            adUnitId = adUnitId_;
        }
        if (!TextUtils.isEmpty(adUnits_)) {
            // Specs are w:h:id joined by |; entries without exactly three parts are skipped,
            // non-numeric sizes throw NumberFormatException, and each call appends to the units
            // already stored.
            String[] array = adUnits_.split("\\|");
            for (String adSpec : array) {
                if (!TextUtils.isEmpty(adSpec)) {
                    String[] params = adSpec.split(":");
                    if (params.length == 3) {
                        AdUnit adUnit = new AdUnit();
                        adUnit.minWidth = Integer.parseInt(params[0]);
                        adUnit.minHeight = Integer.parseInt(params[1]);
                        adUnit.id = params[2];
                        adUnits.add(adUnit);
                    }
                }
            }
        }
    }

    public static void setup(AdNetwork adNetwork) {
        adNetworks.put(adNetwork.getName(), adNetwork);
    }
}
