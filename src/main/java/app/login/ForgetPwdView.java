/*
 * Runs a three-step forgotten-password flow in one panel: enter the account, confirm an emailed
 * code, then set a new password. Each step lives in a ViewStub. Its setup method inflates the stub
 * on first use; later calls only show it again with its fields cleared. sendVerifyCode sets
 * codeSent, which SendCodeClickListener checks before verifyCode. VerifyCodeCallback opens
 * setupUpdatePwdStep once the server accepts the code. changePassword sends the account, both
 * password fields and the code together, and on success passes the account and new password to its
 * caller.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.sdk.GameSdkImpl;

import app.callback.ValueCallback;
import app.util.ResourceUtil;
import app.util.ToastHelper;
import net.FinishCallback;
import ui.DialogFactory;
import sdk.SdkMain;
import sdk.model.GlobalConfig;
import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the two password eye icons. Other views go either to the
 * clickListener passed in or to anonymous listeners.
 */
public class ForgetPwdView extends BasePanel implements View.OnClickListener {

    ViewStub accountStub;

    /**
     * Hidden by VerifyCodeCallback once the server accepts the code.
     */
    ViewStub verifyStub;

    ViewStub updatePwdStub;


    private EditText pwd1Edit;
    private EditText pwd2Edit;
    private EditText accountEdit;
    /**
     * Package-private so SendCodeClickListener and VerifyCodeCallback can use it for toasts and
     * resource lookups.
     */
    Activity activity;
    /**
     * Outer listener that receives clicks from the views tagged 11, 12 and 25 in this panel.
     */
    private View.OnClickListener clickListener;

    public ForgetPwdView(Activity activity, View.OnClickListener clickListener) {
        super(activity, R.layout.bradalia_forget_main);
        this.activity = activity;
        this.clickListener = clickListener;
        bindViews(activity, clickListener);
    }

    /**
     * Finds the three stubs and inflates only the first step. The other two stay uninflated until
     * the user reaches them.
     */
    private void bindViews(Activity activity, View.OnClickListener clickListener) {
        accountStub = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_1_account"));
        verifyStub = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_2_verity"));
        updatePwdStub = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_updatepwd"));


        setupAccountStep();

    }

    private void setupAccountStep() {
        // A ViewStub has a parent only until inflate() replaces it in the layout. So this branch
        // runs once per panel, and later calls take the else branch.
        if (accountStub.getParent() != null) {
            accountStub.inflate();

            accountEdit = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_1_account_edt"));

            ImageView backView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_back"));
            // The back arrow is tagged 11 and handed to the outer listener, so leaving the flow is
            // handled outside this panel.
            backView.setOnClickListener(clickListener);
            backView.setTag(11);

            TextView tvFacebook = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_fb_customer_service"));
            tvFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the page at fansUrl through the secondary channel plugin. The empty
                    // callback means the result is ignored.
                    SdkMain.getInstance().channels.secondaryChannel.openPage(activity, GlobalConfig.getInstance().fansUrl, new ResultCallback() {
                        @Override
                        public void onResult(ResultInfo result) {

                        }
                    });
                }
            });

            Button accountBtn = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_account_btn"));
            accountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If validateEmail rejects the typed text, the panel stays on this step.
                    if (!validateEmail(activity, accountEdit.getText().toString())) {
                        return;
                    }

                    // The verify step is prepared before this step is hidden. On a repeat visit,
                    // setupVerifyStep only shows it again and clears the code field.
                    setupVerifyStep();
                    accountStub.setVisibility(View.GONE);
                }
            });
        } else {
            accountStub.setVisibility(View.VISIBLE);
            // Only the text is cleared here. accountEdit was found during the first inflation.
            accountEdit.setText("");
        }
    }

    /**
     * Found on the verify step's first inflation and passed to startCountdown after a code is sent
     * successfully.
     */
    private TextView getCodeView;

    private void setupVerifyStep() {
        if (verifyStub.getParent() != null) {
            verifyStub.inflate();
            LinearLayout pwdHead = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_pwd_head2"));

            ImageView backView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_back2"));
            // Going back shows the account step without calling setupAccountStep, so the typed
            // account is kept.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountStub.setVisibility(View.VISIBLE);
                    verifyStub.setVisibility(View.GONE);
                }
            });

            Button confirmBtn = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_2_verity_confirm"));

            getCodeView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_2_get_code"));
            getCodeView.setOnClickListener(clickListener);
            // The get-code view is tagged 12 and its click goes to the outer listener. Nothing in
            // this class calls sendVerifyCode directly.
            getCodeView.setTag(12);

            codeEdit = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_2_verity_code_edt"));

            // Confirm runs SendCodeClickListener, which checks the code field and codeSent before
            // verifying.
            confirmBtn.setOnClickListener(new SendCodeClickListener(this));
        } else {
            verifyStub.setVisibility(View.VISIBLE);
            codeEdit.setText("");
        }
    }

    /**
     * Package-private so SendCodeClickListener can read the typed code.
     */
    EditText codeEdit;

    /**
     * True only after the latest sendVerifyCode reply had code 0. A non-zero reply sets it back to
     * false, while an unparsable reply leaves it unchanged.
     */
    boolean codeSent = false;

    /**
     * Requests a forgot-password code for the typed account. The server message is toasted
     * whatever the result, and startCountdown(getCodeView) runs only on success.
     */
    public void sendVerifyCode(Activity activity) {
        // The dialog is dismissed first thing in onFinish, before the reply is parsed.
        Dialog dialog = DialogFactory.createDialog(activity, "", false);
        ApiClient.getInstance().sendEmail(accountEdit.getText().toString(), ApiClient.SendEmailType.forgot_pwd, "", new FinishCallback() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    ToastHelper.showToastIn(activity, jsonObject.optString("msg"));
                    if (jsonObject.optInt("code") == 0) {
                        startCountdown(getCodeView);
                        codeSent = true;
                    } else {
                        codeSent = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the account and code fields as they are at call time. The reply goes straight to the
     * caller's callback.
     */
    public void verifyCode(final Activity activity, FinishCallback callback) {
        ApiClient.getInstance().verifyCode(accountEdit.getText().toString(), codeEdit.getText().toString(),
                callback);
    }

    private ImageView pwd1EyeIcon, pwd2EyeIcon;
    /**
     * Both flags start false, so the first tap on either eye takes the branch that shows plain
     * text.
     */
    private boolean pwd1Visible, pwd2Visible;


    /**
     * Package-private so VerifyCodeCallback can open this step after the code is accepted.
     */
    final void setupUpdatePwdStep() {
        if (updatePwdStub.getParent() != null) {
            updatePwdStub.inflate();

            LinearLayout pwdHead = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_pwd_head3"));

            ImageView backView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_back3"));
            // Going back shows the verify step again; the code typed there is kept.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyStub.setVisibility(View.VISIBLE);
                    updatePwdStub.setVisibility(View.GONE);
                }
            });

            Button confirmBtn = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_confirm_btn"));

            pwd1Edit = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_updatepwd_pwd1"));
            pwd2Edit = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_updatepwd_pwd2"));

            pwd1EyeIcon = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_updatepwd_pwd1_isshow_iv"));
            pwd2EyeIcon = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_forget_3_updatepwd_pwd2_isshow_iv"));

            pwd1EyeIcon.setOnClickListener(this);
            pwd2EyeIcon.setOnClickListener(this);

            confirmBtn.setOnClickListener(clickListener);
            // Confirm is tagged 25 and handled by the outer listener, not by this class.
            confirmBtn.setTag(25);
        } else {
            updatePwdStub.setVisibility(View.VISIBLE);
            pwd1Edit.setText("");
            pwd2Edit.setText("");
        }
    }

    /**
     * Returns the panel to the account step with an empty account field. Only stubs whose parent
     * is null, meaning already inflated, are hidden. On those stubs, setVisibility is forwarded to
     * the inflated layout.
     */
    public void refreshSteps() {
        setupAccountStep();
        if (verifyStub.getParent() == null) {
            verifyStub.setVisibility(View.GONE);
        }
        if (updatePwdStub.getParent() == null) {
            updatePwdStub.setVisibility(View.GONE);
        }
    }

    /**
     * 修改密码，需要邮箱验证码
     */
    public void changePassword(final Activity activity, ValueCallback callback) {

        // validatePassword returns false for an unacceptable first password. Only pwd1 is checked here,
        // and pwd2 must then equal it exactly.
        if (!validatePassword(activity, pwd1Edit.getText().toString())) {
            return;
        }

        // The two fields must match exactly, case and spaces included. The mismatch text is read
        // through the SDK's application context.
        if (!pwd1Edit.getText().toString().equals(pwd2Edit.getText().toString())) {
            ToastHelper.showToastIn(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_two_passwords_do_not_correspond_please_try_again")));
            return;
        }

        // The progress dialog is dismissed as soon as the reply arrives, before any check.
        Dialog dialog = DialogFactory.createDialog(activity, activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_change_account")), false);

        ApiClient.getInstance().updatePassword(accountEdit.getText().toString(), pwd1Edit.getText().toString(),
                pwd2Edit.getText().toString(), codeEdit.getText().toString(),
                new FinishCallback() {
                    @Override
                    public void onFinish(String response) {
                        dialog.dismiss();
                        JSONObject jsonObject = null;
                        // An empty or null reply does nothing after the dialog closes.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                jsonObject = new JSONObject(response);

                                // Both branches toast the server's msg; only code 0 also reports a
                                // result.
                                if (jsonObject.optInt("code") != 0) {
                                    ToastHelper.showToastIn(activity, jsonObject.optString("msg"));
                                } else {
                                    ToastHelper.showToastIn(activity, jsonObject.optString("msg"));

                                    // The caller gets a two-element array, account first and new
                                    // password second, read from the fields when the reply
                                    // arrives.
                                    callback.onResult(new String[]{accountEdit.getText().toString(), pwd1Edit.getText().toString()});
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {

        // Both eye icons share this handler, and each toggles only its own field and flag.
        if (v == pwd1EyeIcon) {

            pwd1Edit.setTypeface(Typeface.DEFAULT);

            pwd1Edit.setTransformationMethod(new PasswordTransformationMethod());

            // Worked case: with pwd1Visible false, the else branch shows plain text, switches to
            // the close-eye icon and sets the flag to true. The next tap masks the text again and
            // shows the open-eye icon.
            if (pwd1Visible) {

                pwd1EyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_open_eye));

                pwd1Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd1Visible = false;
            } else {
                pwd1EyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_register_close_eye));

                pwd1Edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd1Visible = true;
            }
        }

        if (v == pwd2EyeIcon) {


            pwd2Edit.setTypeface(Typeface.DEFAULT);

            pwd2Edit.setTransformationMethod(new PasswordTransformationMethod());

            // Same toggle as for the first field, driven by pwd2Visible.
            if (pwd2Visible) {

                pwd2EyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_open_eye));

                pwd2Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd2Visible = false;
            } else {
                pwd2EyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_register_close_eye));

                pwd2Edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd2Visible = true;
            }
        }

    }
}
