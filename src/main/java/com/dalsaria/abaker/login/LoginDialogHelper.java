/*
 * Builds the login form, either shown as a dialog or returned as a bare view for the caller to
 * place, and wires its buttons: credential login, Facebook, Google, cancel, account creation and
 * password reset. The enum singleton keeps the latest form's widgets in fields, so each build
 * rebinds them. Listeners read those fields only when clicked. The login, Facebook and
 * password-reset handlers cast the activity to LoginInterface, and the login and reset handlers
 * also cast it to GindMandator, so the activity must implement both. Building the form subscribes
 * to the EventBus so LoginTask can reveal the terms section, and dismiss unsubscribes.
 */
package com.dalsaria.abaker.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.login.facebook.FacebookLoginHelper;
import com.dalsaria.abaker.login.google.GoogleLoginHelper;
import com.dalsaria.abaker.model.ShowAcceptTosEvent;
import com.dalsaria.abaker.password.PasswordResetTask;
import com.dalsaria.abaker.register.RegisterActivity;
import com.dalsaria.abaker.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.calvofen.R;

public enum LoginDialogHelper {

    INSTANCE;

    /**
     * These widget references come from the most recent inflation, and click handlers read them at
     * click time rather than when they are attached.
     */
    private Button btnLogin;
    private Button btnFacebook;
    private Button btnGoogle;
    private Button btnCancel;
    private Button btnCreateAccount;
    private Button btnRenewPassword;
    private EditText txtUsername;
    private EditText txtPassword;
    private CheckBox rememberMeBox;
    private CheckBox cbxTos;
    private LinearLayout llAcceptTos;
    /**
     * Only showLoginDialog assigns this; getLoginView leaves it as it was.
     */
    private Dialog login;

    public void showLoginDialog(final Activity activity) {
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final View loginDialogView = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(loginDialogView);
        // The widgets must be looked up before the init methods below attach listeners to them.
        initDialogGUI(loginDialogView);
        initLoginButton(activity);
        initFacebookButton(activity);
        initGoogleButton(activity);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // login is read at click time. It is assigned below by builder.show, before any
                // click can reach this listener.
                login.dismiss();
            }
        });
        initCreateAccountButton(activity);
        initRenewPasswordButton(activity);
        login = builder.show();
    }

    public View getLoginView(final Activity activity, View.OnClickListener cancelClickListener) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final View logingView = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
        initDialogGUI(logingView);
        initLoginButton(activity);
        initFacebookButton(activity);
        initGoogleButton(activity);
        // No dialog exists in this mode, so the caller decides what cancel does.
        btnCancel.setOnClickListener(cancelClickListener);
        initCreateAccountButton(activity);
        initRenewPasswordButton(activity);

        return logingView;
    }


    /**
     * Shows the terms acceptance section of the login dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowAcceptTosEvent event) {
        // LoginTask posts this event from its background thread; ThreadMode.MAIN moves delivery to
        // the main thread so the view can be changed.
        llAcceptTos.setVisibility(View.VISIBLE);
    }

    private void initDialogGUI(View loginDialogView) {
        btnLogin = (Button) loginDialogView.findViewById(R.id.btnLogin);
        btnFacebook = (Button) loginDialogView.findViewById(R.id.btnFacebookLogin);
        btnGoogle = (Button) loginDialogView.findViewById(R.id.btnGoogleLogin);
        btnCancel = (Button) loginDialogView.findViewById(R.id.btnCancel);
        btnCreateAccount = (Button) loginDialogView.findViewById(R.id.btnCreateAccount);
        btnRenewPassword = (Button) loginDialogView.findViewById(R.id.btnRenewPassword);
        txtUsername = (EditText) loginDialogView.findViewById(R.id.txtUsername);
        txtPassword = (EditText) loginDialogView.findViewById(R.id.txtPassword);
        rememberMeBox = (CheckBox) loginDialogView.findViewById(R.id.rememberMeBox);
        cbxTos = (CheckBox) loginDialogView.findViewById(R.id.rulesBox);
        llAcceptTos = (LinearLayout) loginDialogView.findViewById(R.id.ll_acceptTos);
    }

    private void initLoginButton(final Activity activity) {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userNameLogin = txtUsername.getText().toString().trim();
                String userPassword = txtPassword.getText().toString().trim();
                boolean rememberMe = rememberMeBox.isChecked();
                boolean tos = cbxTos.isChecked();
                // Both values are trimmed before the check, so a password of only spaces counts as
                // empty. The trimmed values are also what gets sent.
                if (userNameLogin.length() > 0 && userPassword.length() > 0) {
                    ((LoginInterface) activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));
                    LoginTask loginTask = new LoginTask((GindMandator) activity);
                    // AsyncTask parameters are strings, so the booleans go as "true" or "false".
                    // The order mail, password, remember-me, terms matches LoginTask's index
                    // constants.
                    loginTask.execute(userNameLogin, userPassword, Boolean.toString(rememberMe), Boolean.toString(tos));
                } else {
                    Toast.makeText(activity, R.string.enter_username_and_password, Toast.LENGTH_LONG).show();
                }
                // The keyboard is hidden on both branches, including after the empty-input toast.
                hideKeyboard(activity);
            }
        });
    }

    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initFacebookButton(final Activity activity) {
        String facebookAppId = activity.getString(R.string.facebook_app_id);
        // When StringUtils reports the Facebook app id as empty, the button is removed from the
        // layout and gets no listener.
        if (StringUtils.isEmpty(facebookAppId)) {
            btnFacebook.setVisibility(View.GONE);
        } else {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ((LoginInterface) activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));
                    FacebookLoginHelper.INSTANCE.loginViaFacebook();
                    hideKeyboard(activity);
                }
            });
        }
    }

    /**
     * The loading dialog shows once the sign-in result comes back, in onActivityResult.
     */
    private void initGoogleButton(final Activity activity) {
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleLoginHelper.INSTANCE.loginViaGoogle(activity);
                hideKeyboard(activity);
            }
        });
    }

    private void initCreateAccountButton(final Activity activity) {
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(activity, RegisterActivity.class);
                activity.startActivity(registerIntent);
                // When the form came from getLoginView and no dialog was ever built, login is null
                // and only the new activity starts.
                if (null != login) {
                    login.dismiss();
                }
                hideKeyboard(activity);
            }
        });
    }

    private void initRenewPasswordButton(final Activity activity) {
        btnRenewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked after trimming, so a username of only spaces is refused.
                if (txtUsername.getText().toString().trim().length() > 0) {
                    // The field is read and trimmed a second time, giving the value that passed
                    // the check above.
                    String userNameLogin = txtUsername.getText().toString().trim();
                    ((LoginInterface)activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));
                    PasswordResetTask passwordResetTask = new PasswordResetTask((GindMandator)activity);
                    // The reset request carries only the trimmed username.
                    passwordResetTask.execute(userNameLogin);
                } else {
                    Toast.makeText(activity, R.string.renew_email_error, Toast.LENGTH_LONG).show();
                }
                hideKeyboard(activity);
            }
        });
    }


    /**
     * Unregister eventbus
     */
    public void dismiss() {
        // Each step checks its state first, so dismiss can be called when not registered or when
        // no dialog is showing.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (null != login && login.isShowing()) {
            login.dismiss();
        }
    }
}
