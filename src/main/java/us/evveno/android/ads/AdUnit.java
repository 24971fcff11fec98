/*
 * Ad unit id usable when the slot meets both minimum dimensions.
 */
package us.evveno.android.ads;

class AdUnit {
    int minWidth;
    int minHeight;
    String id;
}
