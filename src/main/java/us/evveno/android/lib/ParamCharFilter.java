package us.evveno.android.lib;

import android.text.LoginFilter;

/**
 * Allows only letters, digits and commas, with no spaces, so splitting on commas in
 * FunctionMathLoader yields clean names.
 */
class ParamCharFilter extends LoginFilter.UsernameFilterGeneric {
    ParamCharFilter() {
        super(false);
    }

    @Override
    public boolean isAllowed(char c) {
        return Character.isLetter(c) || c == ',' || Character.isDigit(c);
    }
}
