/*
 * Lifecycle hooks an ad holder receives, following its host screen's lifecycle.
 */
package us.evveno.android.ads;

public interface AdContainer {
    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();
}
