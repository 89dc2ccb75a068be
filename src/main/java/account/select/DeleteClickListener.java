/*
 * Handles a row's clear button by building the tip dialog that asks to confirm deletion. It keeps
 * the adapter and row position as fields, which ConfirmDeleteListener reads when the deletion is
 * confirmed.
 */
package account.select;

import android.view.View;

import ui.dialog.TipDialog;
import ui.DialogFactory;
import app.util.ResourceUtil;

class DeleteClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;
    final int position;

    DeleteClickListener(AccountListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // Title, message, delete and cancel labels are looked up as string resources by name in
        // the activity.
        TipDialog dialog = DialogFactory.createTipDialog(adapter.activity, adapter.activity.getString(ResourceUtil.getResId(adapter.activity, "string", "ald_tip")), adapter.activity.getString(ResourceUtil.getResId(adapter.activity, "string", "ald_delete_account_tip")), adapter.activity.getString(ResourceUtil.getResId(adapter.activity, "string", "ald_delete")), adapter.activity.getString(ResourceUtil.getResId(adapter.activity, "string", "ald_cancel")));
        // Replaces the dialog's default action click, so ConfirmDeleteListener both deletes and
        // dismisses.
        dialog.setActionClickListener(new ConfirmDeleteListener(this, dialog));
    }
}
