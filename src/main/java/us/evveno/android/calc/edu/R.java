package us.evveno.android.calc.edu;

public final class R {
}
