package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Attached to each argument box of the function test screen: rebuilds the call f(a, b, …) and
 * evaluates it.
 */
final class ArgumentTextWatcher implements TextWatcher {
    final FunctionTestFragment owner;

    ArgumentTextWatcher(FunctionTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.syncExpressionText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
