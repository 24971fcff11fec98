package us.evveno.android.util;

/** A screen whose input can be reset (a long press on the delete button). */
public interface ResetListener {

    void reset();
}
