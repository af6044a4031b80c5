/*
 * Drives the promotion screen that the shelf menu opens, against the running backend. apply fills
 * in the code field, clicks apply and checks the button's state before and after the toast. The
 * used-codes list reloads after a code is accepted. Stopping the backend checks that the screen
 * shows an offline message, keeps the apply button usable and leaves the history button hidden.
 */
package com.dalsaria.abaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PromotionActivity;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.service.ApiServicesFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.calvofen.R;

/** Promo codes: the shelf menu's promotion screen applies codes and lists the used ones. */
public class PromotionTest extends AppTest {

    /**
     * Clicks the menu item, takes the intent the shelf started and builds the promotion activity
     * from that intent, so it gets whatever extras the shelf put there.
     */
    private PromotionActivity openPromotion(GindActivity shelf) throws Exception {
        shadowOf(shelf).clickMenuItem(R.id.action_promotion);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PromotionActivity.class, started).setup().get();
    }

    private void apply(PromotionActivity promotion, String code, int message) throws Exception {
        Button apply = (Button) promotion.findViewById(R.id.btn_apply_code);
        ((EditText) promotion.findViewById(R.id.et_code)).setText(code);
        apply.performClick();
        // The apply button is hidden as soon as the request is sent.
        assertEquals(View.GONE, apply.getVisibility());
        // The button is checked again after toast(message) has checked for the given message, so
        // the request has finished by then.
        toast(message);
        assertEquals(View.VISIBLE, apply.getVisibility());
        // The pb_button view is gone again once the answer has come.
        assertEquals(View.GONE, promotion.findViewById(R.id.pb_button).getVisibility());
    }

    @Test
    public void appliesCodesAndListsTheGoodOne() throws Exception {
        PromotionActivity promotion = openPromotion(startShelf());
        final RecyclerView history = (RecyclerView) promotion.findViewById(R.id.rv_used_codes);
        waitFor("the history", () -> history.getAdapter() != null);
        // A fresh backend has no used codes, so the history starts empty.
        assertEquals(0, history.getAdapter().getItemCount());

        apply(promotion, "PROMO2026", R.string.code_used);
        // Only the accepted code is added to the history: one entry, not two.
        waitFor("the reloaded history", () -> history.getAdapter().getItemCount() == 1);
        // The same code a second time is refused as already used.
        apply(promotion, "PROMO2026", R.string.error_promo_code_used);
        apply(promotion, "NO-SUCH-CODE", R.string.error_promo_code_not_valid);

        // without a connection the apply button comes back to try again
        backend.stop();
        // With the backend stopped, apply still gets a message back and the button returns.
        apply(promotion, "WELCOME", R.string.no_internet_app_in_offline);
    }

    @Test
    public void aGatewayErrorPageBringsTheApplyButtonBack() throws Exception {
        PromotionActivity promotion = openPromotion(startShelf());
        // Makes the backend answer with a gateway error page; the test then only checks that the
        // apply button comes back.
        gatewayErrorPage();
        final Button apply = (Button) promotion.findViewById(R.id.btn_apply_code);
        ((EditText) promotion.findViewById(R.id.et_code)).setText("PROMO2026");
        apply.performClick();
        // Waits instead of asserting at once, because the button comes back only after the failed
        // request ends.
        waitFor("the apply button", () -> apply.getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyOfTheShelfLoadsAtStartAndToggles() throws Exception {
        GindActivity shelf = startShelf();
        // a code used earlier on this newspaper's shelf
        ApiServicesFactory.INSTANCE.getBackendApiService().sendPromoCode(new PromotionCodeRequest("WELCOME")).execute();
        PromotionActivity promotion = openPromotion(shelf);
        final Button toggle = (Button) promotion.findViewById(R.id.btn_show_history);
        RecyclerView history = (RecyclerView) promotion.findViewById(R.id.rv_used_codes);
        // The history button only appears once the history has loaded.
        waitFor("the history button", () -> toggle.getVisibility() == View.VISIBLE);
        assertEquals(1, history.getAdapter().getItemCount());
        // The list starts hidden even when it has entries; the toggle shows it.
        assertEquals(View.GONE, history.getVisibility());

        toggle.performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        // Each click flips both the list's visibility and the button text between hide and show.
        assertEquals(app.getString(R.string.hide_code_history), toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(app.getString(R.string.show_code_history), toggle.getText().toString());

        // without the backend the history cannot load, and its button stays hidden
        backend.stop();
        // Built without the shelf's intent, after the backend has stopped, so the first history
        // load fails.
        final PromotionActivity offline = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        toast(R.string.error_downloading_promo_codes);
        assertEquals(View.GONE, offline.findViewById(R.id.btn_show_history).getVisibility());
    }
}
