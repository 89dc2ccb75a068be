/*
 * Binds an email account to the current session from inside AccountBindActivity, using the typed
 * email and password plus a verification code sent by mail. Get-code sends a bind_mail request. On
 * code 0 it starts a 60-second countdown on the button and locks the email and password fields
 * until the countdown ends. Enter submits email, session id, password and code through bindMail,
 * and code 0 returns to a new AccountBindMainFragment, as the back button also does. The timer is
 * kept in a field so onDestroy can cancel it.
 */
package com.bradalia.user.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ald.sdk.R;
import com.bradalia.api.AccountApi;
import com.bradalia.api.ApiClient;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.user.view.activity.AccountBindActivity;

import net.FinishCallback;
import sdk.SessionManager;
import ui.DialogFactory;
import app.util.ResourceUtil;
import app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBindFragment extends Fragment {
	private CountDownTimer countDownTimer;
	private EditText emailEdit;
	private EditText passwordEdit;
	private Button getCodeButton;
	private EditText codeEdit;
	private Button enterButton;
	private ImageView backButton;
	private ImageView eyeIcon;
	/**
	 * Set in onAttach from the host activity, which must be an AccountBindActivity, and used for
	 * dialogs, toasts and switching fragments.
	 */
	private AccountBindActivity activity;


	public EmailBindFragment() {
		// Required empty public constructor
	}

	public static EmailBindFragment newInstance() {
		EmailBindFragment fragment = new EmailBindFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		activity = (AccountBindActivity) getActivity();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is passed with attachToRoot false, so the root's layout params apply but
		// the fragment manager still adds the view.
		View view = inflater.inflate(R.layout.bradalia_bind_email, container, false);
		bindViews(view,activity);
		// setupListeners relies on the fields assigned in bindViews, so this order matters.
		setupListeners(activity);
		return view;
	}

	private void setupListeners(Activity activity) {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh main fragment reloads the bind status when it is created.
				EmailBindFragment.this.activity.showFragment(AccountBindMainFragment.newInstance());
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              // Only emptiness is checked here; the address format is left to the server.
              if (!TextUtils.isEmpty(emailEdit.getText().toString())){
				  sendEmailCode( emailEdit.getText().toString(), String.valueOf(SessionManager.getInstance().session.sessionId));
			  }else {
				  ToastHelper.showToast(activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext,"string","ald_email_cant_be_empty")));
			  }
			}
		});
		// The password starts masked whatever the layout sets.
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		eyeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared against the bare visible-password value that this handler itself sets;
				// any other input type counts as hidden, so the first tap reveals the text.
				if(passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					eyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_register_close_eye));
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else {
					eyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_open_eye));
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All fields are sent exactly as typed, with no local check for empty values.
				bindEmailAccount(emailEdit.getText().toString(),SessionManager.getInstance().session.sessionId,passwordEdit.getText().toString(),codeEdit.getText().toString());
			}
		});


	}

	private void bindViews(View view, Activity activity) {
		 eyeIcon = view.findViewById(ResourceUtil.getResourceId(activity,"id","ald_email_bind_eye"));
		 backButton = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_back"));
		emailEdit = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_email"));
		passwordEdit = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_pwd"));
		 codeEdit = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_code"));
		 getCodeButton = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_getcode"));
		 enterButton = view.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_email_enter"));
	}

	/*绑定账号请求（调用绑定接口）*/
	private void bindEmailAccount(String email, int sessionId,String password,String verifyCode) {

		Dialog dialog = DialogFactory.createDialog(activity, "", false);
		AccountApi.getInstance().bindMail(email, sessionId, password, verifyCode, new FinishCallback() {
			@Override
			public void onFinish(final String response) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					final int code = jsonObject.optInt("code");
					// The server msg is toasted for every code before the success check.
					activity.runOnUiThread(() -> ToastHelper.showToastIn(activity, jsonObject.optString("msg")));
					if (code == 0) {
						EmailBindFragment.this.activity.showFragment(AccountBindMainFragment.newInstance());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not JSON shows the network-error string.
					ToastHelper.showToastIn(activity, ResourceUtil.getString(activity, "ald_network_error"));
				}
			}
		});
	}
	/**
	 * 发送邮箱验证码（调用发送验证码接口）
	 */
	private void sendEmailCode(String email, String sessionId) {
		Dialog dialog = DialogFactory.createDialog(activity, "", false);
		// The session id goes in as text here, while bindMail takes it as an int.
		ApiClient.getInstance().sendEmail(email, ApiClient.SendEmailType.bind_mail, sessionId, new FinishCallback() {
			@Override
			public void onFinish(final String result) {
				dialog.dismiss();
				try {
					JSONObject resultJson = new JSONObject(result);
					int code = resultJson.optInt("code");
					if (code != 0) {
						ToastHelper.showToastIn(activity, resultJson.optString("msg"));
						return;
					}
					// The countdown starts only after code 0, so a rejected request leaves the
					// button usable.
					startCountdown(activity, getCodeButton);
					// The email and password fields stay locked until the countdown's onFinish
					// unlocks them.
					setViewsFocusable(false,  passwordEdit, emailEdit);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.showToastIn(activity, ResourceUtil.getString(activity, "ald_network_error"));
				}
			}
		});
	}
	/**
	 * 邮箱验证码倒计时
	 */
	private void startCountdown(final Activity context, final Button sendCodeTextView) {
		// 60000 ms total with a tick every 1000 ms; at millisUntilFinished 59400 the button reads
		// the ald_wait text, then 59, then the ald_time_s text.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (sendCodeTextView != null) {
					// Clickability is turned off on every tick and restored only in onFinish,
					// which blocks repeat requests during the countdown.
					sendCodeTextView.setClickable(false);
					StringBuilder countdownText = new StringBuilder(context.getResources().getString(ResourceUtil
							.getResourceId(GameSdkImpl.getInstance().mApplicationContext,
									"string", "ald_wait")));
					countdownText.append(millisUntilFinished / 1000);
					countdownText.append(context.getResources().getString(ResourceUtil
							.getResourceId(GameSdkImpl.getInstance().mApplicationContext,
									"string", "ald_time_s")));
					sendCodeTextView.setText(countdownText.toString());
				}
			}

			@Override
			public void onFinish() {
				if (sendCodeTextView != null) {
					sendCodeTextView.setText(context.getResources().getString(ResourceUtil
							.getResourceId(GameSdkImpl.getInstance().mApplicationContext,
									"string", "ald_get_code")));
					sendCodeTextView.setClickable(true);
				}
				// Unlocks the fields that sendEmailCode locked when the code was sent.
				EmailBindFragment.this.setViewsFocusable(true ,  passwordEdit, emailEdit);
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		};
		countDownTimer.start();
	}
	/**
	 * Null entries are skipped, so views that were never found do not stop the others from
	 * changing. Touch-mode focus follows too, since setFocusable(false) clears it and
	 * setFocusable(true) does not bring it back.
	 */
	private void setViewsFocusable(boolean focusable, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setFocusable(focusable);
				view.setFocusableInTouchMode(focusable);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the ticks from writing to the button after the fragment is
		// destroyed.
		if (countDownTimer != null) countDownTimer.cancel();
		countDownTimer=null;
	}
}
