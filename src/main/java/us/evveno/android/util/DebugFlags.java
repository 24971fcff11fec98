package us.evveno.android.util;

/** Switches for debugging; both off in this build. */
public class DebugFlags {

    /** Skips the signature check and asks the ad network for live ads instead of test ads. */
    public static final boolean debug = false;

    /** Shows the trial prompt whether it is due or not. */
    public static final boolean forceShow = false;
}
