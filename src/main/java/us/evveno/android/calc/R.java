package us.evveno.android.calc;

public final class R {
}
