/*
 * Lets the user redeem a promotion code for the current shelf and view the codes already used. On
 * creation it binds the views, registers itself as click listener for the three buttons, sets up a
 * vertical list and loads the used codes asynchronously. Each successful load replaces the list
 * adapter and reveals the history toggle button. Applying a code swaps the apply button for a
 * progress bar until the request ends, reloads the history on success and, on an HTTP 500, maps
 * the first server error message to a toast. Retrofit on Android delivers these callbacks on the
 * main thread, which is what lets them touch views directly.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.model.PromoCodeError;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import pl.calvofen.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnApply;
    private Button btnCancel;
    private Button btnShowHistory;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EditText etCode;
    private ProgressBar progresBarSendButton;

    /**
     * Error message values the backend puts in the first error entry of a 500 response body;
     * onClick compares against them to choose a specific toast.
     */
    public static final String PROMO_CODE_NOT_VALID = "e_promo_not_valid";
    public static final String PROMO_CODE_USED = "e_promo_used";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        findViews();
        setOnClickListeners();
        initRecyclerView();
        getUsedPromoCodes();
    }

    /**
     * Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents change,
     * and the linear manager lays the codes out in a single vertical list.
     */
    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action-bar up arrow closes the screen just as the cancel button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    private void setOnClickListeners() {
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnShowHistory.setOnClickListener(this);
    }

    /**
     * Requests the used codes for the shelf held by ShelfHolder, dereferencing it directly, so a
     * current shelf must be set before this screen opens. This runs from onCreate and again after
     * each accepted code, and each success builds a fresh adapter instead of updating the old one.
     */
    private void getUsedPromoCodes() {
        BackendApiService backend = ApiServicesFactory.INSTANCE.getBackendApiService();
        Call<PromoCodes> getUsedPromoCodesCall = backend.getUsedPromoCodes(ShelfHolder.INSTANCE.getCurrentShelf().getId());
        getUsedPromoCodesCall.enqueue(new Callback<PromoCodes>() {
            @Override
            public void onResponse(Call<PromoCodes> call, Response<PromoCodes> response) {
                // An HTTP error status and a missing body both fall through to the same
                // download-error toast as a network failure.
                if (response.isSuccessful() && response.body() != null) {
                    mAdapter = new PromoCodesAdapter(response.body().getCodes());
                    mRecyclerView.setAdapter(mAdapter);
                    btnShowHistory.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.error_downloading_promo_codes, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PromoCodes> call, Throwable t) {
                Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.error_downloading_promo_codes, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The progress bar takes the apply button's place, so a second tap cannot send the code again
     * while a request is pending.
     */
    private void showProgressButton(boolean showProgress) {
        if (showProgress) {
            progresBarSendButton.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
        } else {
            progresBarSendButton.setVisibility(View.GONE);
            btnApply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before setOnClickListeners and initRecyclerView, which dereference these fields.
     */
    private void findViews() {
        btnApply = (Button) findViewById(R.id.btn_apply_code);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnShowHistory = (Button) findViewById(R.id.btn_show_history);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_used_codes);
        etCode = (EditText) findViewById(R.id.et_code);
        progresBarSendButton = (ProgressBar) findViewById(R.id.pb_button);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_code:
                // The entered text is sent as typed, including empty or whitespace-only input; no
                // check is made here.
                showProgressButton(true);
                BackendApiService backend = ApiServicesFactory.INSTANCE.getBackendApiService();
                PromotionCodeRequest bodyRequest = new PromotionCodeRequest(etCode.getText().toString());
                Call<Void> promocodeCall = backend.sendPromoCode(bodyRequest);
                promocodeCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.code_used, Toast.LENGTH_LONG).show();
                            // Reloading the history makes the code that was just redeemed appear
                            // in the list.
                            getUsedPromoCodes();
                            showProgressButton(false);
                        } else {
                            // The button is restored before parsing so that every early return
                            // below still leaves it usable.
                            showProgressButton(false);
                            // Only a 500 response with a body is parsed; any other error status
                            // ends silently with no toast.
                            if (response != null && response.errorBody() != null && response.code() == 500) {
                                String errors = null;
                                try {
                                    // An error body can be consumed only once, so it is buffered
                                    // into a string before Gson reads it.
                                    errors = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Gson gson = new Gson();
                                PromoCodeError promoCodeError = null;
                                try {
                                    // A JsonSyntaxException is only logged, leaving promoCodeError
                                    // null.
                                    promoCodeError = gson.fromJson(errors, PromoCodeError.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // An empty or non-JSON body, or one without an error message, is
                                // ignored like an unknown message.
                                if (promoCodeError == null || promoCodeError.getErrors() == null || promoCodeError.getErrors().isEmpty()
                                        || promoCodeError.getErrors().get(0).getMessage() == null) {
                                    return;
                                }
                                String message = promoCodeError.getErrors().get(0).getMessage();

                                // Any message other than the two known codes matches no case and
                                // shows nothing. For example, a body whose first error message is
                                // e_promo_used shows the already-used toast.
                                switch (message) {
                                    case PromotionActivity.PROMO_CODE_NOT_VALID:
                                        Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.error_promo_code_not_valid, Toast.LENGTH_LONG).show();
                                        break;
                                    case PromotionActivity.PROMO_CODE_USED:
                                        Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.error_promo_code_used, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A transport failure, such as no connection, gets the offline toast and
                        // is not retried.
                        showProgressButton(false);
                        Toast.makeText(PromotionActivity.this.getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_show_history:
                // The list starts from whatever visibility the layout gives it; after each tap the
                // button label names the action the next tap will perform.
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    btnShowHistory.setText(R.string.hide_code_history);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    btnShowHistory.setText(R.string.show_code_history);
                }
                break;
        }
    }
}
