/*
 * Builds a modal tip dialog with a title, up to three content lines, and action, cancel and close
 * buttons. The constructor inflates the layout, finds the views, hides the close button or the
 * cancel button with its divider as asked, and wires default clicks. Close cancels and then calls
 * the cancel listener, action calls the confirm listener and then cancels, and cancel only
 * cancels. The setters fill text only when it is non-empty, rendering title and content as HTML.
 * Outside taps and the back key do not close it, so the buttons are the only way out unless a
 * caller dismisses it. setActionClickListener replaces the default action handling outright.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ald.sdk.R;

import app.util.ResourceUtil;

/**
 * 提示弹框
 */
public class TipDialog extends Dialog {


    private ImageView closeButton;
    private TextView titleView;
    private TextView contentView;
    private TextView content1View;
    private TextView content2View;
    private TextView actionView;
    private TextView cancelView;

    /**
     * Called from the default close and action clicks; a null listener just skips the call.
     */
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;


  

    public interface DialogCallback {

    }

   

   
    /**
     * @param closeVisible  是否显示关闭按钮
     * @param cancelVisible 是否显示取消按钮
     */
    public TipDialog(Context context, Boolean closeVisible, Boolean cancelVisible) {
        // The dialog theme is looked up by resource name.
        super(context, ResourceUtil.getResId(context, "style", "aldDialog"));
        // Together with the back key being consumed in onKeyDown, only the buttons or a caller
        // close the dialog.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.bradalia_dialog_tips, null));
        //获取视图中的组件
        closeButton = TipDialog.this.findViewById(R.id.gowan_dialog_close);
        titleView = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_title"));
        contentView = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content"));
        content1View = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content1"));
        content2View = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_content2"));
        actionView = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_action"));
        ImageView actionLine = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_action_line"));
        cancelView = TipDialog.this.findViewById(ResourceUtil.getResId(context, "id", "gowan_dialog_cancel"));

        // closeVisible and cancelVisible are unboxed here, so passing null throws
        // NullPointerException.
        if (!closeVisible) {
            closeButton.setVisibility(View.GONE);
        }
        if (!cancelVisible) {
            cancelView.setVisibility(View.GONE);
            // The divider beside the cancel button is hidden along with it.
            actionLine.setVisibility(View.GONE);
        }

        // Cancels first, then notifies; the cancel listener runs even if the dialog was not
        // showing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipDialog.this.isShowing()) {
                    TipDialog.this.cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // The confirm callback runs before the dialog is cancelled.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (TipDialog.this.isShowing()) {
                    TipDialog.this.cancel();
                }
            }
        });
        //点击取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button, this does not call cancelListener.
                if (TipDialog.this.isShowing()) {
                    TipDialog.this.cancel();
                }
            }
        });
    }

    /**
     * 设置取消按钮text
     */
    public void setCancelText(String text) {
        // Null or empty text keeps the text from the layout; the other text setters follow the
        // same rule.
        if (!TextUtils.isEmpty(text)) {
            cancelView.setText(text);
        }
    }

    /**
     * 设置按钮text
     */
    public void setActionText(String text) {
        if(!TextUtils.isEmpty(text)){
            actionView.setText(text);
        }
    }

    /**
     * 设置Title
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Parsed with Html.fromHtml, so markup in the text is rendered.
            titleView.setText(Html.fromHtml(text));
        }
    }

    /**
     * 设置提示
     */
    public void setContent(String text) {
        if (!TextUtils.isEmpty(text)) {
            contentView.setText(Html.fromHtml(text));
        }
    }

    /**
     * 设置提示
     */
    public void setContent1(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Made visible only when text is given, so this line stays as the layout sets it
            // otherwise.
            content1View.setVisibility(View.VISIBLE);
            content1View.setText(Html.fromHtml(text));
        }
    }

    /**
     * 确认监听
     */
    public void setConfirmListener(OnConfirmListener listener) {
        // Each setter replaces any earlier listener.
        this.confirmListener = listener;
    }

    /**
     * 关闭按钮监听
     */
    public void setCancelListener(OnCancelListener listener){
        this.cancelListener = listener;
    }


    /**
     * 点击确定按钮的回调监听
     *
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * 点击关闭按钮的回调监听
     *
     */
    public interface OnCancelListener{
        void onCancel();
    }

    /**
     * 动作事件
     */
    public void setActionClickListener(View.OnClickListener listener) {
        // Replaces the constructor's listener, so the confirm listener is no longer called and
        // this button no longer cancels the dialog; the new listener has to close it.
        actionView.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
