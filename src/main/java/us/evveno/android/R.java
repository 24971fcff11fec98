package us.evveno.android;

public final class R {
}
