/*
 * Runs the email and password login form. bindView wires the fields and the button. Two text
 * watchers keep the button enabled only while both fields hold text, and highlight a field's
 * underline while it is being edited. A button click runs login, which builds form parameters with
 * a hashed password and sends them through requestLogin. The response handler either maps server
 * error codes to toasts, or stores the email and token and closes the screen. onPause and onResume
 * detach and reattach the watchers.
 */
package org.mirizo.phone.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends RequestController implements View.OnClickListener {

    private View emailLine,passwordLine;
    private EditText emailEdit, passwordEdit;
    private Button loginButton;

    public LoginController(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    public void bindView(View parent) {
        loginButton = (Button) parent.findViewById(R.id.id_login_bu);
        loginButton.setOnClickListener(this);
        // The button starts disabled because both fields are empty when the form opens.
        disableLoginButton();

        emailEdit = (EditText) parent.findViewById(R.id.id_login_email_et);
        passwordEdit = (EditText) parent.findViewById(R.id.id_login_pwd_et);
        emailLine = parent.findViewById(R.id.id_login_email_line);
        passwordLine = parent.findViewById(R.id.id_login_password_line);
        // The watchers are attached here and again in onResume. onPause removes one registration
        // of each.
        emailEdit.addTextChangedListener(emailWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        initLoading(parent);
        hideLoading();


        // Each hint is wrapped in a span with an absolute size of 26 dp, so the hint text has its
        // own size regardless of the text size the fields use.
        SpannableString emailTextHint = new SpannableString(activity.getResources().getString(R.string.email));
        AbsoluteSizeSpan emailHintSize = new AbsoluteSizeSpan(26, true);
        emailTextHint.setSpan(emailHintSize, 0, emailTextHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString emailHint = new SpannedString(emailTextHint);
        emailEdit.setHint(emailHint);

        SpannableString passwordTextHint = new SpannableString(activity.getResources().getString(R.string.password));
        AbsoluteSizeSpan passwordHintSize = new AbsoluteSizeSpan(26, true);
        passwordTextHint.setSpan(passwordHintSize, 0, passwordTextHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString passwordHint = new SpannedString(passwordTextHint);
        passwordEdit.setHint(passwordHint);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_login_bu) {
          login();
      }
    }

    /**
     * Returns null when either field is empty. Otherwise it returns a map with the email, the MD5
     * hash of the password, and "encode" set to "md5" to label the hash.
     */
    private Map<String, String> collectCredentials(){
        String email = emailEdit.getText().toString();
        if (!TextUtils.isEmpty(email)) {

            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                return null;
            }

            Map<String, String> emailAndPassword = new HashMap<String, String>(3);
            emailAndPassword.put("email", email);
            password = AppUtils.md5(password);
            emailAndPassword.put("password", password);
            emailAndPassword.put("encode", "md5");
            return emailAndPassword;
        }
                return null;
    }

    private void login() {
        // The spinner is shown before the credentials are collected. Every branch of both
        // callbacks hides it again.
        showLoading();
        // Declared final so the response callback can read the submitted email when saving it.
        final Map<String, String> credentials = collectCredentials();
        requestLogin(credentials, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(JSONObject response) {
                hideLoading();
                // The response carries the session token, so only the error part is logged
                Logger.info("AbstractRequestControllerlogin onResponse response" + (response == null ? null : "error=" + response.opt("error")));

                if (response != null) {
                    // An "error" object selects the failure path by its numeric code. 100002 shows
                    // the email/password message and 100003 shows the email format message. Any
                    // other code, including the 0 left when the code cannot be parsed, shows the
                    // network error message.
                    if (response.has("error")){
                        int code = 0;
                        try {
                            JSONObject error = (JSONObject) response.get("error");
                            code = error.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        switch (code) {
                            case  100002:
                                showToast(R.string.login_email_password_error);
                                break;
                            case 100003:
                                showToast(R.string.login_email_format_error);
                                break;
                          default:
                              showToast(R.string.login_error_network);
                              break;
                        }
                    } else {
                        String token = null;
                        try {
                            // On success the email and token are saved, the app is marked as
                            // logged in, and the screen is closed. A missing result or token
                            // throws JSONException, which leaves token null.
                            JSONObject result = (JSONObject) response.get("result");
                            token = result.getString("token");
                            PreferenceUtil.saveString(activity, "user.email", credentials.get("email"));
                            PreferenceUtil.saveString(activity, "user.token", token);
                            MiriZoApp.getInstance().setLoggedIn(true);
                            activity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An absent or empty token shows the email/password error.
                        if (TextUtils.isEmpty(token)) {
                            showToast(R.string.login_email_password_error);
                        }
                    }
                } else {
                    showToast(R.string.login_error_network);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Logger.info("AbstractRequestControllerlogin onErrorResponse error" + error.getMessage());
                showToast(R.string.login_error_network);
            }
        });
    }
    
    /**
     * Both watchers apply the same enable rule, so editing either field re-checks both fields.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The underline switches to the 50 percent colour during a change and returns to the
            // 25 percent colour afterwards.
            emailLine.setBackgroundResource(R.color.white_50);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is clickable only while both fields are non-empty. Clearing either field
            // calls disableLoginButton.
            if(!TextUtils.isEmpty(emailEdit.getText())&&!TextUtils.isEmpty(passwordEdit.getText())){
                loginButton.setClickable(true);
                loginButton.setBackgroundResource(R.drawable.selector_scan_btn);
                loginButton.setTextColor(Color.WHITE);
            } else {
                disableLoginButton();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            emailLine.setBackgroundResource(R.color.white_25);
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            passwordLine.setBackgroundResource(R.color.white_50);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!TextUtils.isEmpty(emailEdit.getText())&&!TextUtils.isEmpty(passwordEdit.getText())){
                loginButton.setClickable(true);
                loginButton.setBackgroundResource(R.drawable.selector_scan_btn);
                loginButton.setTextColor(Color.WHITE);
            } else {
                disableLoginButton();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            passwordLine.setBackgroundResource(R.color.white_25);
        }
    };
    /**
     * In the disabled state the button is unclickable, with the normal background and a faint text
     * colour.
     */
    private void disableLoginButton() {
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.drawable.login_bg_normal);
        loginButton.setTextColor(activity.getResources().getColor(R.color.white_10));
    }

    /**
     * Detaching the watchers stops button and underline updates while the screen is paused.
     */
    public void onPause() {
        emailEdit.removeTextChangedListener(emailWatcher);
        passwordEdit.removeTextChangedListener(passwordWatcher);
    }

    public void onResume() {
        emailEdit.addTextChangedListener(emailWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }
}
