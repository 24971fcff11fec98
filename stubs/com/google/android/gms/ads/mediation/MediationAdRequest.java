// Stand-in for AdMob's com.google.android.gms.ads.mediation.MediationAdRequest (not served).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
