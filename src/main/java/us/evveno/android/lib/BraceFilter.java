/*
 * Input filter that silently drops '{' and '}' from entered text.
 */
package us.evveno.android.lib;

import android.text.LoginFilter;

class BraceFilter extends LoginFilter.UsernameFilterGeneric {
    BraceFilter() {
        super(false);
    }

    @Override
    public boolean isAllowed(char c) {
        return c != '{' && c != '}';
    }
}
