package ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import ui.dialog.TipDialog;

/**
 * Builds the SDK's dialogs.
 */
public class DialogFactory {

    /**
     * A plain loading dialog; the caller shows and dismisses it.
     */
    public static Dialog createDialog(Activity activity, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // When false, neither Back nor a tap outside closes the dialog. The caller must dismiss
        // it.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * A tip dialog with the given texts and its close and cancel buttons, shown at once.
     */
    public static TipDialog createTipDialog(Activity activity, String title, String content, String actionText, String cancelText) {
        // Both flags are passed as true for every tip dialog built here.
        TipDialog dialog = new TipDialog(activity, true, true);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setActionText(actionText);
        dialog.setCancelText(cancelText);
        // Unlike createDialog, this dialog is already showing when it is returned, so the caller
        // should not call show again.
        dialog.show();
        return dialog;
    }
}
