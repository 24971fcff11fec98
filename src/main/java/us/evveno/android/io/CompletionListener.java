/*
 * Callback that RegisterTask and UpgradeTask fire after a successful server exchange.
 */
package us.evveno.android.io;

public interface CompletionListener {
    void onComplete();
}
