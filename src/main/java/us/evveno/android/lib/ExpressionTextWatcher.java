/*
 * Text watcher for the function editor's boxes. After any edit it reads the expression box and,
 * when the text differs from lastExpression and a request exists, pushes it into the request as
 * the current entry and records it so the same text isn't pushed again. It always asks the owner
 * to reload.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

final class ExpressionTextWatcher implements TextWatcher {
    final LibraryFunctionFragment owner;

    ExpressionTextWatcher(LibraryFunctionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String expression = owner.expressionEdit.getText().toString();
        if (!owner.lastExpression.equals(expression) && owner.request != null) {
            owner.request.setCurrentEntry(expression, false);
            owner.lastExpression = expression;
        }
        owner.reload(owner.request, owner.editor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
