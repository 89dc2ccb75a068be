/*
 * Turns a server login reply into a logged-in session and SDK callbacks. handleLoginResponse
 * checks the reply code and decrypts the data payload with decryptResponse when it carries a "d"
 * field. It passes the data to ApiClient.handleLoginResult, which the later null check relies on
 * to fill the SessionManager session, then sends advert reports and calls onLoginSuccess.
 * onLoginSuccess copies the session into the UserData singleton and, depending on the TempData
 * switch-account flags, reports either a finished login or a logout. The class also holds
 * toast-based input checks for account, password and email, and a resend countdown on a TextView
 * driven by the shared countdownSeconds field.
 */
package sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.ApiSpace;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.TempData;
import com.bradalia.sdk.UserData;

import sdk.SessionManager;
import sdk.advert.AdvertManager;
import sdk.base.LoginFlowBase;
import sdk.model.ResultCodes;

import app.crypto.AesCbcFacade;
import app.crypto.Md5Hasher;
import app.crypto.ParamEncoder;
import app.util.AccountGenerator;
import app.util.ResourceUtil;
import app.util.ToastHelper;

import log.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow extends LoginFlowBase {

    /**
     * Seconds left in the resend countdown. Every countdown started on this instance shares it,
     * and it is reset to 60 when a countdown reaches zero.
     */
    private int countdownSeconds = 60;

    /**
     * 处理登录回调
     */
    public boolean handleLoginResponse(final int openType, boolean savePwd, String userName, String pwd,
                                       String resp, View.OnClickListener listener) {


        // A null or empty reply, like a JSONException below, falls through to the failure path at
        // the end, which calls onLoginFinished(false, null).
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                int code = jsonObject.optInt("code");
                // A non-zero code shows the server's msg and returns false without calling
                // onLoginFinished, unlike the empty-reply and parse-error paths.
                if (code != 0) {
                    String msg = jsonObject.optString("msg");
                    ToastHelper.showToast(msg);
                    return false;
                } else {
                    // "data" is read as a string and parsed again, so a value that is not a JSON
                    // object throws and ends in the failure path.
                    String data = jsonObject.optString("data");
                    JSONObject dataJson = new JSONObject(data);

                    // When "d" is present, data is replaced by the decrypted JSON string. For
                    // example, data {"d":"…","ts":"…"} becomes whatever decryptResponse returns
                    // from the full reply.
                    String encrypted = dataJson.optString("d");
                    if (!TextUtils.isEmpty(encrypted)) {
                        // Data is encrypted, decrypt it
                        data = decryptResponse(resp);
                    }

                    // With savePwd false, handleLoginResult receives an empty password instead of
                    // the one typed.
                    if (!savePwd) {
                        pwd = "";
                    }

                    // Handle login result
                    ApiClient.getInstance().handleLoginResult(openType, userName, pwd, data);
                    // The session is read after handleLoginResult. If it is still null, the method
                    // returns false with no SDK callback.
                    if (SessionManager.getInstance().session == null) {
                        return false;
                    }

                    JSONObject json = new JSONObject(data);
                    if (json.has("uuid")) {
                        // Concatenating with "" stores any uuid type as text, so a numeric 123
                        // becomes "123".
                        SessionManager.getInstance().session.uuid = json.opt("uuid") + "";
                    }

                    // Check if the user registered
                    if (json.has("is_register")) {
                        // The has() check runs first, so the fallback 1 only applies to a value
                        // optInt cannot convert. For example, "is_register":"abc" gives 1 and
                        // still counts as a registration.
                        int isRegister = json.optInt("is_register", 1);
                        if (isRegister == 1) {
                            // Registration sends SDK_SUCCESSFUL_REGISTER then SDK_REGISTER, before
                            // the two login reports that every successful reply sends.
                            DebugLogger.log("TeaLog", "註冊數據");
                            // Report successful registration
                            AdvertManager.getInstance().report(AdvertStatusEnum.SDK_SUCCESSFUL_REGISTER, null);
                            // Report registration event
                            AdvertManager.getInstance().report(AdvertStatusEnum.SDK_REGISTER, null);
                        }
                    }

                    // Send successful login report
                    AdvertManager.getInstance().report(AdvertStatusEnum.SDK_SUCCESSFUL_LOGIN, null);
                    // Report login event
                    AdvertManager.getInstance().report(AdvertStatusEnum.SDK_LOGIN, null);

                    // Process login success
                    onLoginSuccess(GameSdkImpl.getInstance().mApplicationContext, openType, listener);

                    // True is returned only after a session exists and onLoginSuccess has run.
                    return true;
                }
            } catch (JSONException e) {
                // After a parse error, control continues to the failure callback below.
                e.printStackTrace();
            }
        }
        GameSdkImpl.getInstance().mSdkCallback.onLoginFinished(false, null);
        return false;
    }

    /**
     * Process login success
     */
    public void onLoginSuccess(final Context context, final int openType, final View.OnClickListener listener) {
        // Without a session nothing is copied and no SDK callback fires.
        if (SessionManager.getInstance().session != null) {
            UserData userData = UserData.getInstance();
            // Each field is turned into text by concatenation, so a null field becomes the string
            // "null".
            userData.setSign("" + SessionManager.getInstance().session.sign);
            userData.setTimestamp("" + SessionManager.getInstance().session.timestamp);
            userData.setUserId("" + SessionManager.getInstance().session.sessionId);
            userData.setUserName("" + SessionManager.getInstance().session.userName);
            userData.setCpUserId("" + SessionManager.getInstance().session.cpUserId);

            // Only these open types are kept, any other becomes 0
            if (openType == ResultCodes.getInstance().loginTypeGoogle
                    || openType == ResultCodes.getInstance().loginTypeFacebook || openType == 8 || openType == 7 || openType == 11 || openType == ResultCodes.getInstance().loginTypeGuest) {
                // Besides the named ResultCodes login types, the literal types 7, 8 and 11 are
                // also kept.
                userData.setOpenType(openType);
            } else {
                userData.setOpenType(0);
            }

            // A normal login marks the user logged in, reports success and sends
            // SDK_SEND_LOGIN_DATA. If either switch flag is set, the switch is marked successful,
            // isLogin is cleared and onLogout is called instead.
            if (!TempData.getInstance().isSwitchAccountLogin && !TempData.getInstance().isSwitchThirdAccount) {
                TempData.getInstance().isLogin = true;
                GameSdkImpl.getInstance().mSdkCallback.onLoginFinished(true, userData);
                AdvertManager.getInstance().report(context.getApplicationContext(), AdvertStatusEnum.SDK_SEND_LOGIN_DATA, null);
            } else {
                TempData.getInstance().isSwitchAccountLoginSuccess = true;
                TempData.getInstance().isLogin = false;
                GameSdkImpl.getInstance().mSdkCallback.onLogout();
            }
        }

        ApiSpace.getInstance();
    }


    /**
     * Activity start lifecycle
     */
    public void onActivityStart(Activity activity) {
        ApiSpace.getInstance();
    }

    /**
     * Decrypt the encrypted response
     */
    public String decryptResponse(String resp) throws JSONException {
        JSONObject jsonObject = new JSONObject(resp);
        // getJSONObject throws JSONException when "data" is missing or not an object; the caller's
        // catch sends that to its failure path.
        JSONObject dataJson = jsonObject.getJSONObject("data");
        String encrypted = dataJson.optString("d");
        String ts = dataJson.optString("ts");

        // The AES key is built from the MD5 text of ts, doubled and passed through compressKey.
        // For ts "100" with hash h, the key comes from compressKey(h + h).
        ts = Md5Hasher.md5(ts);

        String decryptedJson = AesCbcFacade.decryptAes(encrypted, ParamEncoder.compressKey(ts + ts));
        // Only a fixed message is logged; the decrypted content is not.
        DebugLogger.log("decrypt result received");
        return decryptedJson;
    }

    /**
     * Validate account and password
     */
    public boolean validateAccount(int openType, Context context, String userName, String pwd) {
        // Checks run in order, and the first failure shows its own toast and returns false.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            ToastHelper.showToastIn(context, GameSdkImpl.getInstance().mApplicationContext.getResources().
                    getString(ResourceUtil.getResourceId(context, "string", "ald_user_and_pwd_cant_be_empty")));
            return false;
        } else {
            // charAt(0) cannot fail here because the empty-name case returned above.
            boolean alphanumeric = AccountGenerator.isAlphanumeric(String.valueOf(userName.charAt(0)));
            if (!alphanumeric) {
                String hint = context.getString(ResourceUtil.getResourceId(context, "string", "ald_user_begin_error"));
                ToastHelper.showToastIn(context, hint);
                return false;
            } else {
                boolean validName;
                if (userName.contains("@") && openType == 2) {
                    if (userName.length() < 6) {
                        validName = false;
                    } else {
                        validName = true;
                    }
                } else {
                    validName = AccountGenerator.isValidName(userName);
                }

                if (!validName) {
                    ToastHelper.showToastIn(context, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_user_error")));
                    return false;
                } else {
                    // The password is checked only after the name passes, so a bad name hides a
                    // bad password.
                    boolean validPassword = AccountGenerator.isValidPassword(pwd);
                    if (!validPassword) {
                        ToastHelper.showToastIn(context, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_login_password_should_be_6_18_bit_letters_or_numbers")));
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Validate password
     */
    public boolean validatePassword(Activity activity, String password) {
        // An empty password and a password rejected by AccountGenerator.isValidPassword show
        // different messages. True needs both checks to pass.
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToastIn(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(
                    ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_pwd_cant_be_empty")));
            return false;
        } else if (!AccountGenerator.isValidPassword(password)) {
            ToastHelper.showToastIn(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(
                    ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_login_password_should_be_6_18_bit_letters_or_numbers")));
            return false;
        }
        return true;
    }

    /**
     * Validate email address
     */
    public boolean validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            ToastHelper.showToastIn(context, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_email_cant_be_empty")));
            return false;
        } else if (!email.contains("@")) {
            ToastHelper.showToastIn(context, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_email_format_error")));
            return false;
        }
        return true;
    }

    /**
     * Run a countdown on the text view
     */
    public void runCountdown(final TextView textView) {
        // Both strings are resolved once, before the first post, and reused by every tick of the
        // runnable.
        final String waitText = GameSdkImpl.getInstance().mApplicationContext.getResources().getString(
                ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_later"));
        final String resendText = GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_repeat"));
        // The view is greyed out and made unclickable for the whole countdown.
        textView.setTextColor(Color.parseColor("#a9aba9"));
        textView.setBackgroundResource(ResourceUtil.getResourceId(textView.getContext(), "drawable", "bradalia_gray_shape"));
        textView.setClickable(false);
        StringBuilder sb = new StringBuilder();
        sb.append(waitText);
        sb.append(" ");
        // The first text uses the current count, for example "<wait> 60s <resend>" on a fresh
        // start.
        sb.append(countdownSeconds);

        sb.append("s ");
        sb.append(resendText);
        textView.setText(sb.toString());
        // Each tick runs 1000 ms after the previous one and lowers the count by one. From 60, the
        // 60th tick reaches 0, so the view is locked for about 60 seconds.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                // At zero the count goes back to 60, and the view gets the get-code text, becomes
                // clickable and takes the selector color.
                if (countdownSeconds <= 0) {
                    countdownSeconds = 60;
                    textView.setText(GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_get_code")));
                    textView.setClickable(true);
                    textView.setTextColor(textView.getResources().getColorStateList(ResourceUtil.getResourceId(textView.getContext(), "drawable", "bradalia_text_color_5_selector")));
                    textView.setBackgroundResource(ResourceUtil.getResourceId(textView.getContext(), "drawable", "bradalia_gray_shape"));
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(waitText);
                    sb.append(" ");
                    sb.append(countdownSeconds);
                    sb.append("s ");
                    sb.append(resendText);
                    textView.setText(sb.toString());
                    // The same runnable reposts itself, so the chain only stops when the count
                    // reaches zero.
                    textView.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
    }

    /**
     * Start countdown on text view
     */
    public void startCountdown(TextView textView) {
        // Delegates to runCountdown with no other setup.
        runCountdown(textView);
    }
}
