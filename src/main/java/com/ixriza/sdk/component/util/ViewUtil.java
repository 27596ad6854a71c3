/*
 * Stops an EditText from offering copy, cut, paste or select.
 */
package com.ixriza.sdk.component.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class ViewUtil {

    /**
     * No text selection menu (copy, cut, paste) and no long-press on the field
     */
    public static void disableCopyAndPaste(EditText editText) {
        // Turning off long click removes the press that would start selection on the field.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false from onCreateActionMode stops the action mode from starting, so
                // no menu appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(noMenu);
        // The same callback is set for the insertion mode, the paste bar shown from the cursor, so
        // that menu is blocked as well.
        editText.setCustomInsertionActionModeCallback(noMenu);
    }
}
