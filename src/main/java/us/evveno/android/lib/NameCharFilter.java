package us.evveno.android.lib;

import android.text.LoginFilter;

/**
 * Allows only letters in names, and also digits and '_' when asked to, the characters that
 * NameWatcher.isValid accepts.
 */
class NameCharFilter extends LoginFilter.UsernameFilterGeneric {
    private final boolean allowDigitsAndUnderscore;

    NameCharFilter() {
        this(false);
    }

    NameCharFilter(boolean allowDigitsAndUnderscore) {
        super(false);
        this.allowDigitsAndUnderscore = allowDigitsAndUnderscore;
    }

    @Override
    public boolean isAllowed(char c) {
        return Character.isLetter(c) || allowDigitsAndUnderscore && (c >= '0' && c <= '9' || c == '_');
    }
}
