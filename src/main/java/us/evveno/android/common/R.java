package us.evveno.android.common;

public final class R {
}
