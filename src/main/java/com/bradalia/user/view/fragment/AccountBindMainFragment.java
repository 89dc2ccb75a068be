/*
 * Shows the account-binding screen inside AccountBindActivity: an email row, plus each third-party
 * channel whose plugin reports itself supported, with rows already bound marked and disabled after
 * a bind-status query. Tapping a channel needs the privacy checkbox, then asks that OrderPlugin to
 * checkLogin. A code 0 result supplies mode, open_id and token to bindAccount; any other code
 * starts signIn on the same channel, whose result goes through BindFailureCallback. resultListener
 * and bindHandler are shared state that onActivityResult uses to hand activity results back to the
 * channel, and a successful bind reloads the status so the labels refresh.
 */
package com.bradalia.user.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.user.view.activity.AccountBindActivity;
import com.bradalia.user.view.activity.PrivacyPolicyActivity;

import log.DebugLogger;
import log.Logger;
import sdk.model.ResultInfo;
import net.FinishCallback;
import sdk.plugin.OrderPlugin;
import sdk.plugin.ResultCallback;
import sdk.SdkMain;
import sdk.SessionManager;
import ui.DialogFactory;
import app.util.ResourceUtil;
import app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindMainFragment extends Fragment {
/*主要的绑定操作类：用户绑定的界面，为其他第三方渠道提供接口：facebook、google

*/
	protected ResultCallback resultListener;
	/**
	 * Overwritten by each setupBindOption call and again when a fallback signIn starts, so
	 * onActivityResult forwards to whichever channel was stored last.
	 */
	protected OrderPlugin bindHandler;
	private LinearLayout guestModeLayout;
	private LinearLayout googleBindLayout;
	private LinearLayout emailBindLayout;
	private  LinearLayout bind336Layout;
	private LinearLayout facebookBindLayout;
	private LinearLayout bindLayout;
	private TextView googleBindText;
	private TextView emailBindText;
	private TextView facebookBindText;
	private TextView bind336Text;
	private ImageView bind336Icon;
	private int requestCode = 9995349;
	private TextView privacyPolicyText;
	/**
	 * Read by the email and channel click handlers; while it is unchecked no bind starts and a
	 * toast asks the user to accept the privacy policy.
	 */
	CheckBox privacyCheckBox;
	/**
	 * Used as the context for dialogs and toasts and for showFragment and finish.
	 */
	AccountBindActivity bindActivity;

	public AccountBindMainFragment() { }

	public static AccountBindMainFragment newInstance() {
		AccountBindMainFragment fragment = new AccountBindMainFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an AccountBindActivity; any other host makes this cast throw
		// ClassCastException.
		bindActivity = (AccountBindActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bradalia_bind_account, null, false);
		// bindViews must run before setupListeners, because the listeners attach to fields that
		// bindViews assigns.
		bindViews(view,bindActivity);
		setupListeners(bindActivity);
		return view;
	}
	private void bindViews(View view,Context context) {
		privacyPolicyText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_privacy_policy"));
		privacyCheckBox=view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_check"));
		googleBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_google_bind_txt"));
		emailBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_email_bind_txt"));
		facebookBindText = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_facebook_bind_txt"));
		bind336Text = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_336_bind_txt"));
		emailBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_email_bind"));
		facebookBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_facebook_bind"));
		googleBindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_google_bind"));
		guestModeLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_guest_mode"));
		bindLayout = view.findViewById(ResourceUtil.getResourceId(context, "id", "ald_user_bind_layout"));
		// The status query starts only after the labels and layouts above are found, because its
		// callback writes to those fields.
		loadBindStatus(bindActivity, String.valueOf(SessionManager.getInstance().session.sessionId));

		// A channel row is made visible and given a click handler only when its plugin reports
		// support; otherwise it keeps the state the layout gives it.
		if (SdkMain.getInstance().channels.primaryChannel.isSupported()) {
			setupBindOption(view, context, googleBindLayout,
					SdkMain.getInstance().channels.primaryChannel,
					"ald_user_google_bind");
		}

		if (SdkMain.getInstance().channels.secondaryChannel.isSupported()) {
			setupBindOption(view, context, facebookBindLayout,
					SdkMain.getInstance().channels.secondaryChannel,
					"ald_user_facebook_bind");
		}
		if (SdkMain.getInstance().channels.alternateChannel.isSupported()) {
			// The icon is looked up and given its drawable only when this channel is supported.
			bind336Icon=view.findViewById(ResourceUtil.getResourceId(context,"id","ald_user_336_bind_iv"));
			bind336Icon.setImageResource(ResourceUtil.getResourceId(context,"drawable","ald_336_login"));
			setupBindOption(view, context, bind336Layout,
					SdkMain.getInstance().channels.alternateChannel,
					"ald_user_336_bind");
		}
	}

	/*绑定渠道控件,处理点击*/
	private void setupBindOption(View view, Context context, View userBindLayout,
								 OrderPlugin option, String id) {
		// Each supported channel overwrites this field, so after bindViews it holds the last
		// channel set up here.
		bindHandler = option;
		final View child = view.findViewById(ResourceUtil.getResourceId(context, "id", id));
		child.setVisibility(View.VISIBLE);
		//3:google 4:facebook
		child.setOnClickListener(new BindOptionClickListener(this, context, option));
	}
	/*绑定账号请求（调用绑定接口）*/
	private void bindAccount(int mode, String personId, String token) {

		// The dialog is shown before the request and dismissed first in onFinish, before any
		// parsing, so a bad response does not leave it open.
		Dialog dialog = DialogFactory.createDialog(bindActivity, "", false);
		ApiClient.getInstance().bindAccount(String.valueOf(SessionManager.getInstance().session.sessionId), mode, personId, token, new FinishCallback() {
			@Override
			public void onFinish(final String response) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					final int code = jsonObject.optInt("code");
					// The server msg is shown for success and failure alike, posted through
					// runOnUiThread.
					bindActivity.runOnUiThread(() -> ToastHelper.showToastIn(bindActivity, jsonObject.optString("msg")));
					if (code == 0) {
						// Only code 0 reloads the status, so the newly bound channel gets its
						// label and its row is disabled.
						loadBindStatus(bindActivity, String.valueOf(SessionManager.getInstance().session.sessionId));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/** Appends the bound state once, so a status that loads again leaves the label as it is. */
	private static void markBound(TextView label, String state) {
		// With state X the suffix is "（X）"; a second load finds the label already ending with it
		// and leaves it, so repeated loads never stack suffixes.
		String suffix = "（" + state + "）";
		if (!label.getText().toString().endsWith(suffix)) {
			label.setText(label.getText() + suffix);
		}
	}

	/*加载绑定状态（调用查询绑定接口）*/
	private void loadBindStatus(Activity context, String session) {

		Dialog dialog = DialogFactory.createDialog(context, "", false);
		ApiClient.getInstance().getBinds(session, new FinishCallback() {
			@Override
			public void onFinish(final String response) {
				dialog.dismiss();
				try {
					JSONObject responseJson = new JSONObject(response);
					int code = responseJson.optInt("code");
					// A nonzero code shows the server msg and returns before decryption; the body
					// is decrypted only on success.
					if (code != 0) {
						final String msg = responseJson.optString("msg");
						context.runOnUiThread(() -> ToastHelper.showToastIn(context, msg));
						return;
					}
					String decryptResponse = ApiClient.getInstance().decryptResponse(response);
					JSONObject jsonObject = new JSONObject(decryptResponse);
					// bind_arr is turned back into JSON text and searched with contains: 3 marks
					// the Google row, 4 Facebook and 2 email, each disabling its layout and
					// appending its label. A missing bind_arr throws JSONException, caught below.
					String bindArr = jsonObject.getJSONArray("bind_arr").toString();
					Logger.log("test---arrays---"+bindArr);
					if (bindArr.contains(String.valueOf(3))) {// 已绑定 google
						markBound(googleBindText, getString(ResourceUtil.getResourceId(context, "string", "lp_bind_google")));
						googleBindLayout.setEnabled(false);
					}
					if (bindArr.contains(String.valueOf(4))) {
						//已绑定 facebook
						facebookBindLayout.setEnabled(false);
						markBound(facebookBindText, getString(ResourceUtil.getResourceId(context, "string", "lp_bind_facebook")));
					}
					if (bindArr.contains(String.valueOf(2))) {
						//已绑定 email
						emailBindLayout.setEnabled(false);
						markBound(emailBindText, getString(ResourceUtil.getResourceId(context, "string", "lp_bind")));
					}
				} catch (JSONException e) {
					// A parse failure is only printed; the dialog was already dismissed and the
					// labels stay as they were.
					e.printStackTrace();
				}
			}
		});
	}

	//绑定界面点击渠道事件
	static class BindOptionClickListener implements View.OnClickListener {

		final Context context;
		final OrderPlugin option;
		final AccountBindMainFragment fragment;

		BindOptionClickListener(AccountBindMainFragment fragment, Context context, OrderPlugin option) {
			this.fragment = fragment;
			this.context = context;
			this.option = option;
		}

		@Override
		public void onClick(View view) {
			// Same privacy gate as the email row, with the tip built from two joined string
			// resources.
			if (!fragment.privacyCheckBox.isChecked()) {
				String tip = context.getResources().getString(ResourceUtil.getResourceId((context.getApplicationContext()), "string", "lp_pleas_check")) +
						context.getResources().getString(ResourceUtil.getResourceId((context.getApplicationContext()), "string", "lp_privacy_policy"));
				ToastHelper.showToastIn(context.getApplicationContext(), tip);
				return;
			}
			// The callback keeps a reference to this listener, so the result can reach both the
			// fragment and the channel that was tapped.
			option.checkLogin(fragment.bindActivity, new BindResultCallback(this));
		}
	}

	//绑定回调函数
	static class BindResultCallback implements ResultCallback {

		final BindOptionClickListener listener;

		BindResultCallback(BindOptionClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(ResultInfo authResult) {
			// A true result means code 0 was handled and a bind request was sent. Any other code
			// falls back to signIn on the same channel, with its result routed through
			// BindFailureCallback.
			if (!listener.fragment.handleLoginResult(authResult)) {
				// Stored on the fragment so onActivityResult can pass the sign-in's activity
				// result to it, with bindHandler pointed at the same channel.
				listener.fragment.resultListener = new BindFailureCallback(this);
				listener.fragment.bindHandler = listener.option;
				listener.option.signIn(listener.fragment.bindActivity, listener.fragment.resultListener);
			}
		}
	}

	//绑定失败回调函数
	static class BindFailureCallback implements ResultCallback {

		final BindResultCallback parent;

		BindFailureCallback(BindResultCallback parent) {
			this.parent = parent;
		}

		@Override
		public void onResult(ResultInfo authResult) {
			// A second failure only toasts the result's msg; no further sign-in is tried.
			if (!parent.listener.fragment.handleLoginResult(authResult)) {
				ToastHelper.showToastIn(parent.listener.fragment.bindActivity, authResult.msg);
			}
		}
	}

    /*绑定结果处理函数*/
	private boolean handleLoginResult(ResultInfo authResult) {
		// Returns true for code 0 even if data fails to parse, so callers treat it as handled and
		// start no fallback sign-in.
		if (authResult.code == 0) {
			try {
				JSONObject jsonObject = new JSONObject(authResult.data);
				String mode = jsonObject.optString("mode");
				String personId = jsonObject.optString("open_id");
				String token = jsonObject.optString("token");
				DebugLogger.log("登录mode:" + mode + "personId:" + personId);
				bindAccount(Integer.parseInt(mode), personId, token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

    /*点击事件：邮箱绑定、游客模式、隐私政策*/
	private void setupListeners(Activity activity) {
		emailBindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!privacyCheckBox.isChecked()) {
					String tip = activity.getResources().getString(ResourceUtil.getResourceId((activity.getApplicationContext()), "string", "lp_pleas_check")) +
							activity.getResources().getString(ResourceUtil.getResourceId((activity.getApplicationContext()), "string", "lp_privacy_policy"));
					ToastHelper.showToastIn(activity.getApplicationContext(), tip);
					return;
				}
				// The email flow is reached only after the privacy check and replaces this
				// fragment.
				bindActivity.showFragment(EmailBindFragment.newInstance());
			}
		});
		// Guest mode closes the activity without binding anything.
		guestModeLayout.setOnClickListener(view -> bindActivity.finish());
		privacyPolicyText.setOnClickListener(view -> startActivity(new Intent(activity, PrivacyPolicyActivity.class)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only after a channel has been set up and a fallback callback
		// stored. bindHandler holds the channel whose sign-in was started last.
		if (bindHandler != null && resultListener != null) {
			bindHandler.onActivityResult(requestCode, resultCode, data, resultListener);
		}
	}
}
