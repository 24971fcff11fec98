/*
 * Reports a batch of page evaluations starting, each computed page, and the batch finishing.
 */
package us.evveno.android.graph;

import us.evveno.graph2.Page3D;

public interface GraphStateListener {
    void onStart();
    void onResult(Page3D page);
    void onFinish();
}
