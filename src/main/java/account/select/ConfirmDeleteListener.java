/*
 * Runs when the delete confirmation is accepted. It removes the account at the captured row from
 * persistent storage and from the adapter's list, refreshes the list view and closes the dialog.
 */
package account.select;

import android.view.View;

import ui.dialog.TipDialog;
import app.util.UserStore;

class ConfirmDeleteListener implements View.OnClickListener {

    final DeleteClickListener deleteListener;
    final TipDialog dialog;

    ConfirmDeleteListener(DeleteClickListener deleteListener, TipDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // Reads the account before removing it from the list, since removal shifts every later
        // entry down by one.
        UserStore.getInstance(deleteListener.adapter.activity).removeAccount(deleteListener.adapter.accounts.get(deleteListener.position), deleteListener.adapter.activity);
        deleteListener.adapter.accounts.remove(deleteListener.position);
        // Surviving rows rebind and get clear-button listeners carrying their new positions.
        deleteListener.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
