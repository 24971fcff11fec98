package us.evveno.android.calc;

public final class R$raw {
    /**
     * Same value as help in us.evveno.android.calc.edu.R$raw; the two must change together.
     */
    public static final int help = 2131165186;
}
