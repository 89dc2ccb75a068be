/*
 * Builds the password login panel on top of BasePanel. Widgets are looked up by resource name in
 * rootView and prefilled from the current session, and a dropdown of saved accounts is prepared
 * once, at construction. The login button validates both fields, shows a progress dialog, calls
 * ApiClient.login and hands the reply to submitAccount; loginCallback.onLoginSuccess is called
 * only when that returns true. usernameInput and passwordInput are the shared state: login reads
 * them, picking a saved account overwrites them, and any username edit clears the password.
 * Deleting the account runs through three chained listeners, each keeping the one before it to
 * reach the activity and the dialog.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.ApiSpace;
import com.bradalia.sdk.GameProject;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.Session;
import com.bradalia.sdk.TempData;
import com.bradalia.user.view.activity.LoginActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import net.FinishCallback;
import app.util.AssetConfig;
import app.util.LowerCaseTransformation;
import app.util.ResourceUtil;
import app.util.ToastHelper;
import app.util.UserStore;
import sdk.Account;
import sdk.SessionManager;
import sdk.advert.AdvertManager;
import sdk.model.GlobalConfig;
import ui.dialog.TipDialog;
import account.select.AccountListAdapter;
import ui.DialogFactory;

public class AccountLoginView extends BasePanel
{
  private ImageView pulldownIcon;
  /**
   * Created once by showAccountPicker at the end of initViews, which is why togglePopup checks it
   * for null.
   */
  private PopupWindow selectPopup;
  private LinearLayout usernameLayout;
  public EditText usernameInput;
  public EditText passwordInput;
  /**
   * Kept so the login completion callback can pass it on to submitAccount; the same listener also
   * receives clicks from the tagged views wired in initViews.
   */
  private View.OnClickListener clickListener;
  private ImageView eyeIcon;
  /**
   * Notified only after a login whose reply submitAccount accepts.
   */
  private LoginActivity.LoginListener loginCallback;
  private int requestCode = 4324235;

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
  }

  /**
   * Gives the layout to BasePanel and stores both callbacks before calling initViews, so the
   * listeners created there can rely on these fields.
   */
  public AccountLoginView(Activity activity, View.OnClickListener clickListener, LoginActivity.LoginListener callback)
  {
    super(activity, R.layout.bradalia_pwd_login);
    this.clickListener = clickListener;
    this.loginCallback = callback;

    initViews(activity, clickListener);
  }

  /**
   * Every view found here is dereferenced further down. A name missing from the inflated layout
   * leaves a null view, and the calls below then throw.
   */
  private void initViews(final Activity activity, View.OnClickListener clickListener) {
    this.usernameLayout = ((LinearLayout)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_account_username_layout")));
    LinearLayout registerLayout = (LinearLayout)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_fast_register"));
    this.usernameInput = ((EditText)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_username")));
    this.passwordInput = ((EditText)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_password")));
    this.eyeIcon = ((ImageView)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_pwd_isshow_iv")));
    Button loginButton = (Button)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_pwd_confirm"));
    TextView forgetTv = (TextView)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_account_forget_password"));
    this.pulldownIcon = ((ImageView)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_pwd_account_select")));
    TextView deleteAccount = (TextView)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_delete_account"));
    LinearLayout other_login = (LinearLayout)this.rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_toher_login"));

    // The shared clickListener receives the clicked View, so each view it serves gets a distinct
    // Integer tag (6, 4, 105) that tells them apart.
    registerLayout.setTag(Integer.valueOf(6));
    registerLayout.setOnClickListener(clickListener);
    forgetTv.setTag(Integer.valueOf(4));
    forgetTv.setOnClickListener(clickListener);
    other_login.setTag(Integer.valueOf(105));
    other_login.setOnClickListener(clickListener);
    // Deletion has its own listener, which needs this panel and the activity but not the shared
    // clickListener.
    deleteAccount.setOnClickListener(new DeleteAccountClickListener(this, activity));

    // Opens or closes the saved-accounts popup; togglePopup also flips the arrow icon between
    // pull-down and pull-up.
    this.pulldownIcon.setOnClickListener(v -> AccountLoginView.this.togglePopup(activity));
    this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    this.eyeIcon.setOnClickListener(new View.OnClickListener()
    {
      // The current state is read back from the input type. Only an exact match of TYPE_CLASS_TEXT
      // | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as visible, so any other type makes a tap
      // reveal the password; this includes the hidden type set at the end of initViews. The
      // transformation method is switched together with the type so the masking matches the icon.
      public void onClick(View v) {
        // 文本类 + 可见密码 / 隐藏密码
        if (AccountLoginView.this.passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
          AccountLoginView.this.eyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_register_close_eye));
          AccountLoginView.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          AccountLoginView.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
          AccountLoginView.this.eyeIcon.setImageDrawable(activity.getDrawable(R.drawable.bradalia_open_eye));
          AccountLoginView.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          AccountLoginView.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
      }
    });
    loginButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The click report below runs after doLogin returns, so it is sent even when validation
        // fails there.
        AccountLoginView.this.doLogin(activity);

        AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_CLICK_LOGIN_BUTTON, null);
      }
    });
    
    // Usernames are shown in lower case for every game except the one whose id equals
    // GameProject.ddgatxm. AssetConfig's game id must parse as an int, or Integer.parseInt throws
    // NumberFormatException here.
    Integer ddgatxmId = GameProject.ddgatxm.getValue();
    if(Integer.parseInt(AssetConfig.getGameId(activity.getApplicationContext())) != ddgatxmId)
    {
      // A transformation method changes only the displayed text; getText(), which doLogin sends,
      // keeps the case as typed.
      this.usernameInput.setTransformationMethod(new LowerCaseTransformation());
    }
    
    // Besides stripping spaces, this watcher clears the password on every username change, which
    // fixes the order of the setText calls below and in the popup.
    this.usernameInput.addTextChangedListener(new UsernameTextWatcher(activity));

    this.passwordInput.addTextChangedListener(new TextWatcher()
    {
      // setText re-enters this method with space-free text, so the stripping stops after one pass.
      // Example: typing a space after "abc" gives s = "abc ", start = 3; the field becomes "abc"
      // and the cursor goes back to 3, the end.
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // 去掉输入中的空格
        if (s.toString().contains(" ")) {
          String[] stringArr = s.toString().split(" ");
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < stringArr.length; i++) {
            sb.append(stringArr[i]);
          }
          AccountLoginView.this.passwordInput.setText(sb.toString());

          AccountLoginView.this.passwordInput.setSelection(start);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void afterTextChanged(Editable s) {
      }
    });
    // The text is wrapped in spans so only the hint is drawn at 14 dip, because true in
    // AbsoluteSizeSpan means device-independent pixels. Flag 33 is
    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and SpannedString makes an immutable copy.
    SpannableString hintText = new SpannableString(activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_input_pwd")));

    AbsoluteSizeSpan hintSizeSpan = new AbsoluteSizeSpan(14, true);
    hintText.setSpan(hintSizeSpan, 0, hintText.length(), 33);
    this.passwordInput.setHint(new SpannedString(hintText));
    
    // Login types 1, 2 and 6 prefill both fields the same way, and any other type leaves them
    // empty. The username must be set before the password, because setting it fires
    // UsernameTextWatcher, which clears the password.
    int loginType = (SessionManager.getInstance()).session.loginType;
    if (loginType == 1) {
      this.usernameInput.setText(SessionManager.getInstance().session.userName);
      this.passwordInput.setText(SessionManager.getInstance().session.password);
    } else if (loginType == 2) {
      this.usernameInput.setText(SessionManager.getInstance().session.userName);
      this.passwordInput.setText(SessionManager.getInstance().session.password);
    } else if (loginType == 6) { this.usernameInput.setText(SessionManager.getInstance().session.userName);
      this.passwordInput.setText(SessionManager.getInstance().session.password); }
    // Applied after prefilling, so the eye toggle starts from the hidden state and its first tap
    // reveals the password.
    this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    // Builds the popup now so togglePopup has something to show; the account list is read only
    // this once, at construction.
    showAccountPicker(activity);
  }

  private void showAccountPicker(final Activity activity) {
    UserStore userStore = UserStore.getInstance(activity);

    // Raw ArrayList whose elements are cast to Account on selection. The adapter and the click
    // handler share this same list, so list positions map directly to elements.
    final ArrayList accounts = userStore.getAccounts();

    View contentView = LayoutInflater.from(activity).inflate(R.layout.bradalia_login_select, null);

    ListView accountsListView = (ListView)contentView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_select_list_view"));
    AccountListAdapter accountListAdapter = new AccountListAdapter(activity, accounts);
    accountsListView.setAdapter(accountListAdapter);
    accountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Account account = (Account)accounts.get(position);

        String username = account.getUserName();

        String password = account.getPassword();

        // Username first, then password: the username watcher clears the password, so the reverse
        // order would leave the password empty.
        AccountLoginView.this.usernameInput.setText(username);
        AccountLoginView.this.passwordInput.setText(password);

        // Dismissing triggers the OnDismissListener set below, which resets the arrow icon.
        AccountLoginView.this.selectPopup.dismiss();
      }

    });
    // -2 is WRAP_CONTENT for both width and height; true makes the popup focusable, so it takes
    // touch and key input while shown.
    this.selectPopup = new PopupWindow(contentView, -2, -2, true);
    this.selectPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bradalia_login_select_bg));
    // Runs on every dismissal, including item clicks and touches outside, so the icon returns to
    // pull-down even when togglePopup is not the caller.
    this.selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      public void onDismiss() {
        AccountLoginView.this.pulldownIcon.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "bradalia_center_personal_pulldown_icon"));
      }
    });
  }

  /**
   * The progress dialog is created first and dismissed on every path: at once when validateInput
   * rejects the fields, otherwise in the login callback. The callback rereads both fields when the
   * reply arrives rather than keeping the values that were sent.
   */
  private void doLogin(final Activity activity) {
    final Dialog dialog = DialogFactory.createDialog(activity, activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_request")), false);

    if (!validateInput(2, activity, this.usernameInput.getText().toString(), this.passwordInput.getText().toString())) {
      dialog.dismiss();
      return;
    }

    // Reported only after validation passes, unlike the button-click report.
    AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_SERVER_TO_LOGIN, null);

    ApiClient.getInstance().login(this.usernameInput.getText().toString(), this.passwordInput.getText().toString(), new FinishCallback()
    {
      public void onFinish(String result) {
        // Dismissed before submitAccount, so the dialog closes whatever submitAccount returns.
        dialog.dismiss();
        if (AccountLoginView.this.submitAccount(1, true, AccountLoginView.this.usernameInput.getText().toString(), AccountLoginView.this.passwordInput.getText().toString(), result, AccountLoginView.this.clickListener))
        {
          AccountLoginView.this.loginCallback.onLoginSuccess();
        }
      }
    });
  }

  /**
   * Does nothing until showAccountPicker has created the popup. The icon is set before each change
   * of state, and showAsDropDown anchors the list under the username row.
   */
  public void togglePopup(Context context)
  {
    if (this.selectPopup != null) {
      if (this.selectPopup.isShowing()) {
        this.pulldownIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "bradalia_center_personal_pulldown_icon"));

        this.selectPopup.dismiss();
      } else {
        this.pulldownIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "bradalia_center_personal_pullup_icon"));

        this.selectPopup.showAsDropDown(this.usernameLayout);
      }
    }
  }

  /**
   * Inner, non-static class, so it can reach both input fields of the enclosing panel.
   */
  class UsernameTextWatcher
    implements TextWatcher
  {
    private CharSequence lastText;
    private Activity activity;

    UsernameTextWatcher(Activity activity)
    {
      this.activity = activity;
    }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      this.lastText = s;
    }
    /**
     * Same space stripping as the password field: setText re-enters this method with clean text,
     * and afterTextChanged runs for each change.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // 去掉输入中的空格
      if (s.toString().contains(" ")) {
        String[] stringArr = s.toString().split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < stringArr.length; i++) {
          sb.append(stringArr[i]);
        }
        AccountLoginView.this.usernameInput.setText(sb.toString());

        AccountLoginView.this.usernameInput.setSelection(start);
      }
    }
    public void afterTextChanged(Editable s) {
      // Any change to the username, typed or set in code, empties the password. The empty text
      // passes through the password watcher untouched because it has no space.
      AccountLoginView.this.passwordInput.setText("");

      GlobalConfig globalConfig = ApiSpace.getInstance().initResultInfo;
    }
  }

  /**
   * Static, so it holds the panel and activity explicitly; ConfirmDeleteClickListener reaches the
   * activity through this object.
   */
  static class DeleteAccountClickListener
    implements View.OnClickListener
  {
    final AccountLoginView accountView;
    final Activity activity;

    DeleteAccountClickListener(AccountLoginView accountView, Activity activity)
    {
      this.accountView = accountView;
      this.activity = activity;
    }
    /**
     * Deletion acts on TempData's current user, not on the name typed in the field. With no user,
     * only an informational tip is shown and nothing is sent.
     */
    public void onClick(View v) { Session user;
      if ((user = TempData.getInstance().user) == null) {
        final TipDialog tipDialog = new TipDialog(this.activity, Boolean.valueOf(false), Boolean.valueOf(false));
        tipDialog.setTitle(this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity.getApplicationContext(), "string", "ald_tip")));

        tipDialog.setActionText(this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity.getApplicationContext(), "string", "ald_enter")));

        tipDialog.setContent(this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity.getApplicationContext(), "string", "ald_pleas_login")));
        tipDialog.show();

        return;
      }

      // This dialog has a cancel button. The Session captured here is what
      // ConfirmDeleteClickListener sends.
      final TipDialog tipDialog = new TipDialog(this.activity, Boolean.valueOf(false), Boolean.valueOf(true));

      tipDialog.setCancelText(this.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_cancel")));

      tipDialog.setActionText(this.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_enter")));

      tipDialog.setActionClickListener(new ConfirmDeleteClickListener(this, user, tipDialog));

      String dialogTitle = this.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_tip"));

      // Title and content are passed as HTML font markup; the user's name is appended to the
      // question and the warning text is red (#F44336).
      tipDialog.setTitle("<b><font size='12'>" + dialogTitle + "</font></b>");

      String dialogText = this.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_you_sure_delete_account")) + user.userName + "<br>";

      tipDialog.setContent("<font  size='10'>" + dialogText + "</font>");

      String dialogContent1 = this.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_user_tips"));

      tipDialog.setContent1("<font color='#F44336' size='10'>" + dialogContent1 + "</font>");
      tipDialog.show();
    }

    /**
     * Holds the session from the moment the dialog opened, so replacing TempData's user afterwards
     * does not change which account is sent.
     */
    static class ConfirmDeleteClickListener
      implements View.OnClickListener
    {
      final Session session;
      final TipDialog tipDialog;
      final AccountLoginView.DeleteAccountClickListener owner;

      ConfirmDeleteClickListener(AccountLoginView.DeleteAccountClickListener owner, Session session, TipDialog tipDialog)
      {
        this.owner = owner;
        this.session = session;
        this.tipDialog = tipDialog;
      }

      public void onClick(View v) {
        // session.timestamp must be a decimal int string, or Integer.parseInt throws before any
        // request is made. The dialog stays open until the reply reports success.
        ApiClient.getInstance().deleteLoginUser(this.session.userName, this.session.sessionId, this.session.loginType, Integer.parseInt(this.session.timestamp), this.session.sign, new AccountLoginView.DeleteAccountClickListener.ConfirmDeleteClickListener.DeleteAccountCallback(this));
      }

      static class DeleteAccountCallback
        implements FinishCallback
      {
        final AccountLoginView.DeleteAccountClickListener.ConfirmDeleteClickListener confirmListener;

        DeleteAccountCallback(AccountLoginView.DeleteAccountClickListener.ConfirmDeleteClickListener confirmListener)
        {
          this.confirmListener = confirmListener;
        }

        /**
         * optInt returns 0 when "code" is absent or not numeric, so such a reply takes the success
         * path. On a non-zero code the dialog stays open, and a toast appears only if "msg" is
         * non-empty; text that is not JSON is only logged.
         */
        public void onFinish(String result) {
          try {
            JSONObject jsonObj = new JSONObject(result);

            int resultCode = jsonObj.optInt("code");

            if (resultCode != 0) {
              String msg = jsonObj.isNull("msg") ? "" : jsonObj.optString("msg");

              if (!msg.equals("")) {
                ToastHelper.showToastIn(this.confirmListener.owner.activity, msg);
              }

              return;
            }

            // Only success closes the confirmation dialog.
            this.confirmListener.tipDialog.dismiss();

            String toastMsg = this.confirmListener.owner.activity.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_delete_success"));

            ToastHelper.showToastIn(this.confirmListener.owner.activity, toastMsg);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
