/*
 * Collects the registration form, validates it and starts RegisterIntentService, tracking progress
 * in the RegisterDataHolder singleton so the screen can be rebuilt after recreation. The state
 * goes from INITIAL to IN_PROGRESS on a valid submit. It then becomes SUCCESSFUL or returns to
 * INITIAL when the service's local broadcast arrives. onResume uses that state to show the success
 * dialog or the progress bar again. A separate EventBus subscription, live for the activity's
 * whole lifetime, shows a dialog listing accounts already in use.
 */
package com.dalsaria.abaker.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.login.RulesDialogHelper;
import com.dalsaria.abaker.register.helpers.MyTagHandler;
import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.helpers.RegisterDataValidator;
import com.dalsaria.abaker.register.helpers.RegisterState;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.register.model.RegisteredAccountsInfo;
import com.dalsaria.abaker.register.service.RegisterIntentService;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.calvofen.R;

public class RegisterActivity extends AppCompatActivity {

    private RegisterBroadcastReceiver registerBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private Button registerButton;
    private EditText emailField;
    private EditText passwordField;
    private EditText repasswordField;
    private CheckBox rulesBox;
    private CheckBox checkAllBox;
    private CheckBox privacyPolicyBox;
    private CheckBox newsletterBox;
    private TextView rulesText;
    private TextView privacyPolicyText;
    private ProgressBar registerProgress;
    private Spinner countriesSpinner;

    private Dialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch resets the shared state. On recreation, such as a rotation,
        // savedInstanceState is non-null, so an in-progress or finished registration survives and
        // onResume restores its UI.
        if (savedInstanceState == null) {
            RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        setContentView(R.layout.activity_register);

        initActionBar();

        // Must run after setContentView and before the init methods below, which all use these
        // fields.
        findViews();


        initCountriesSpinner();

        initRulesText();

        initDataProcesingText();

        initRegisterButton();

        initCheckAllBox();

        // Paired with unregister in onDestroy, unlike the broadcast receiver, which is only live
        // while resumed.
        EventBus.getDefault().register(this);


    }

    /**
     * Links the "all" box with the three consent boxes in both directions without looping.
     */
    private void initCheckAllBox() {
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only ticking spreads to the others. Each of them then fires its own listener
                // with true, which does nothing.
                if (b) {
                    rulesBox.setChecked(true);
                    privacyPolicyBox.setChecked(true);
                    newsletterBox.setChecked(true);
                }
            }
        });

        rulesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unticking any single box clears "all". checkAllBox then fires with false, which
                // its listener ignores, so unticking "all" by hand leaves the other boxes as they
                // are.
                if (!b) {
                    checkAllBox.setChecked(false);
                }
            }
        });

        privacyPolicyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    checkAllBox.setChecked(false);
                }
            }
        });

        newsletterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    checkAllBox.setChecked(false);
                }
            }
        });
    }


    private void initActionBar() {
        getSupportActionBar().show();


        // Inflated with a null parent, so its size comes from the LayoutParams set next rather
        // than from the layout file's root.
        View customActionBar = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        customActionBar.setLayoutParams(layout);
        getSupportActionBar().setCustomView(customActionBar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The parent exists only after setCustomView has attached the view, and the cast expects
        // the support Toolbar to host it.
        Toolbar parent = (Toolbar) customActionBar.getParent();
        parent.setPadding(0, 0, 0, 0);

        // Converts 72dp to pixels for the current screen, e.g. 144 px at density 2.0. It is used
        // as the right content inset while the left inset is 0.
        int pxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        parent.setContentInsetsAbsolute(0, pxMargin);//sets the toolbar content insets
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers on the UI thread whatever thread posted the event, which building
     * a dialog requires. The message wraps the server's error string between two string resources
     * and parses the result as HTML. MyTagHandler receives any tag that Html does not handle
     * itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegisteredAccountsInfo accountsInfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.account_already_used_title);
        alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.account_already_used_info_part1) + accountsInfo.getErrorString() +
                getString(R.string.account_already_used_info_part2), null, new MyTagHandler()));
        // The OK button only closes the dialog; the registration state is left unchanged.
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume, matching the unregister in onPause.
        initRegisterBroadcastReceiver();
        // Restores the UI after recreation or return. In the INITIAL state the form is shown as
        // laid out.
        if (RegisterDataHolder.INSTANCE.getState() == RegisterState.SUCCESSFUL) {
            showSuccessDialog();
        } else if (RegisterDataHolder.INSTANCE.getState() == RegisterState.IN_PROGRESS) {
            setVisibilities(View.GONE, View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (registerBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(registerBroadcastReceiver);
        }
        // The dialog is dismissed here because onResume rebuilds it for as long as the state stays
        // SUCCESSFUL.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initRegisterBroadcastReceiver() {
        // Listens only for REGISTER_FINISHED_ACTION sent through LocalBroadcastManager, so
        // broadcasts from other apps are not received.
        registerBroadcastReceiver = new RegisterBroadcastReceiver();
        IntentFilter registerFilter = new IntentFilter(RegisterIntentService.REGISTER_FINISHED_ACTION);
        localBroadcastManager.registerReceiver(registerBroadcastReceiver, registerFilter);
    }

    private void findViews() {
        registerButton = (Button) findViewById(R.id.registerButton);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        repasswordField = (EditText) findViewById(R.id.repasswordField);
        rulesBox = (CheckBox) findViewById(R.id.rulesBox);
        checkAllBox =  (CheckBox) findViewById(R.id.allBox);
        privacyPolicyBox = (CheckBox) findViewById(R.id.dataProcesingBox);
        newsletterBox = (CheckBox) findViewById(R.id.newsletterBox);
        registerProgress = (ProgressBar) findViewById(R.id.registerProgress);
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        rulesText = (TextView) findViewById(R.id.rulesText);
        privacyPolicyText = (TextView) findViewById(R.id.dataProcesingText2);
    }

    private void initCountriesSpinner() {
        // Shows display names only. prepareRegisterData sends the value at the same index of a
        // different array.
        String[] countries = getResources().getStringArray(R.array.avail_countries);
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        countriesSpinner.setAdapter(countriesAdapter);
    }

    private void initRulesText() {
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulesDialogHelper.showRules(RegisterActivity.this, RulesDialogHelper.TOS);
            }
        });
    }

    private void initDataProcesingText() {
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulesDialogHelper.showRules(RegisterActivity.this, RulesDialogHelper.PRIVACY_POLICY);
            }
        });
    }

    private void initRegisterButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterData data = prepareRegisterData();
                // Only valid data goes further. Otherwise the form stays editable and no state
                // changes.
                if (RegisterDataValidator.validate(data, RegisterActivity.this)) {
                    // The button is hidden before the service starts, so a second tap cannot send
                    // a duplicate request.
                    setVisibilities(View.GONE, View.VISIBLE);
                    RegisterDataHolder.INSTANCE.setRegisterData(data);
                    RegisterDataHolder.INSTANCE.setState(RegisterState.IN_PROGRESS);
                    // The intent carries only the action, so the data must already be stored in
                    // RegisterDataHolder before this call.
                    registerUser();
                }
            }
        });
    }

    private RegisterData prepareRegisterData() {
        RegisterData data = new RegisterData();
        data.setMail(emailField.getText().toString());
        data.setPassword(passwordField.getText().toString());
        data.setRpassword(repasswordField.getText().toString());
        data.setTos(rulesBox.isChecked());
        data.setAgreements(privacyPolicyBox.isChecked());
        data.setNewsletter(newsletterBox.isChecked());
        // Looks up the value sent to the server by the spinner's position. This array must match
        // avail_countries in length and order, e.g. the third displayed name sends
        // countires_resolver[2].
        String[] countries = getResources().getStringArray(R.array.countires_resolver);
        data.setCountry(countries[countriesSpinner.getSelectedItemPosition()]);
        // Uses the first entry of shelf_ids parsed as an integer. A non-numeric entry throws
        // NumberFormatException.
        data.setNewspaperId(Integer.valueOf(getResources().getStringArray(R.array.shelf_ids)[0]));
        data.setUuid(DeviceIdHolder.getDeviceId());

        return data;
    }

    private void registerUser() {
        Intent registerIntent = new Intent(this, RegisterIntentService.class);
        registerIntent.setAction(RegisterIntentService.REGISTER_ACTION);
        startService(registerIntent);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so OK is the only way out. OK resets the state to INITIAL; without that,
        // the dialog would come back on every resume.
        builder.setCancelable(false);
        builder.setTitle(R.string.register_title);
        builder.setMessage(R.string.register_success);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
                RegisterActivity.this.onBackPressed();
            }
        });
        // Kept so onPause can dismiss it.
        successDialog = builder.show();
    }

    private void setVisibilities(int registerButtonVisibility, int progressVisibility) {
        registerButton.setVisibility(registerButtonVisibility);
        registerProgress.setVisibility(progressVisibility);
    }

    private class RegisterBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The button comes back in both outcomes.
            setVisibilities(View.VISIBLE, View.GONE);
            String result = intent.getStringExtra(RegisterIntentService.REGISTER_RESULT);
            // An empty result means success. Any other text is an error message, shown as a toast,
            // and the state returns to INITIAL so the form can be sent again.
            if (StringUtils.isEmpty(result)) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.SUCCESSFUL);
                showSuccessDialog();
            } else {
                Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
            }
        }
    }
}
