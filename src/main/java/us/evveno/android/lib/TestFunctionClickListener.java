/*
 * Test action for the function editor. When the name and parameters validate, it hides the
 * "details" fragment and adds a FunctionTestFragment tagged "test" on the back stack. That
 * fragment is filled with the current definition, the parameter row's height, the group, the entry
 * id and the pane mode.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import us.evveno.android.ViewIds;

final class TestFunctionClickListener implements MenuItem.OnMenuItemClickListener {

    final LibraryFunctionFragment owner;

    TestFunctionClickListener(LibraryFunctionFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isValid = owner.nameValidator.isValid() && owner.paramsValidator.isValid();
        // An invalid definition does nothing, without the toast the save action shows.
        if (!isValid) return true;
        android.support.v4.app.FragmentManager fm = owner.getFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fm.findFragmentByTag("details"));
        FunctionTestFragment test = (FunctionTestFragment) fm.findFragmentByTag("test");
        Bundle args;
        if (test == null) {
            test = new FunctionTestFragment();
            args = new Bundle();
            test.setArguments(args);
        } else {
            // An existing test fragment keeps its bundle, and the puts below overwrite its old
            // values.
            args = test.getArguments();
        }
        args.putString("name", owner.nameEdit.getText().toString());
        args.putString("params", owner.paramsEdit.getText().toString());
        args.putString("expression", owner.request.getText());
        args.putInt("argHeight", ((View)owner.paramsEdit.getParent()).getHeight());
        args.putInt("group", owner.getGroup());
        args.putLong("id", owner.getEntryId());
        args.putBoolean("dualPane", owner.dualPane);

        // The same ContentValues object is shared, so values entered during a test survive into
        // the next run.
        if (owner.testValues == null) owner.testValues = new ContentValues();
        test.savedState = owner.testValues;
        ft.add(ViewIds.details, test, "test");
        ft.addToBackStack("test");
        ft.commit();
        return true;
    }
}
