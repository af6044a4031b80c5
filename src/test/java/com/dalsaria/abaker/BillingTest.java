/*
 * Checks the billing flow between the shelf screen and a store object that the Robolectric shadow
 * binds as the in-app billing service. Each test offers products to store, starts the shelf and
 * then checks the thumbs' buy and download buttons. Purchases go through storeAnswers, which
 * replays the store screen's result into the shelf activity's onActivityResult. Confirmations are
 * read back from backend.confirmedProducts(). The binding set up in bindStore has to exist before
 * startShelf, so the shelf finds the service when it binds.
 */
package com.dalsaria.abaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;

import com.android.vending.billing.InAppBillingStandIn;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pl.calvofen.R;

/** Billing: the shelf screen against the store stand-in, unpaid until a test's own call. */
public class BillingTest extends AppTest {

    /**
     * Fresh for each test, so products offered and purchases completed in one test do not carry
     * into the next.
     */
    private InAppBillingStandIn store;

    @Before
    public void bindStore() {
        store = new InAppBillingStandIn(app);
        // The mapping only applies to a bindService call whose intent equals this one, with this
        // action and package. Any such call then gets the given component name and store as its
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }

    /**
     * Checks every name in turn and stops at the first thumb without a visible download button;
     * with no names it returns true.
     */
    private boolean downloadable(String... names) {
        for (String name : names) {
            if (!thumb(name).isDownloadButtonVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The store's screen answers the request the shelf screen started. */
    private void storeAnswers(GindActivity shelf, int requestCode, Intent result) {
        // The last IntentSender the shelf launched, which is the store's buying screen; if none
        // was launched this is null and reading requestCode fails the test.
        ShadowActivity.IntentSenderRequest request = shadowOf(shelf).getLastIntentSenderRequest();
        assertEquals(requestCode, request.requestCode);
        // Delivers RESULT_OK with the store's purchase data as if the buying screen had closed, so
        // the shelf's own result handling runs.
        shadowOf(shelf).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void buyingAnEditionConfirmsItAndMakesItDownloadable() throws Exception {
        // Only edition_101_3 is offered, so n101e3 gets its price on the buy button and n101e2
        // does not.
        store.offer("inapp", "edition_101_3", "4,99 zł", "15 November");
        GindActivity shelf = startShelf();
        // n101e1 is downloadable with nothing bought, unlike the other two.
        assertTrue(downloadable("n101e1"));
        assertFalse(downloadable("n101e3"));
        assertTrue(thumb("n101e3").isBuyButtonVisible());
        assertEquals("Buy 4,99 zł", thumb("n101e3").getBuyButton().getText().toString());

        thumb("n101e3").getBuyButton().performClick();
        // The static field records which product id the click sent to the store.
        assertEquals("edition_101_3", BillingGooglePlayUtils.LAST_USED_PRODUCT_ID);
        storeAnswers(shelf, MagazineThumb.BUY_REQUEST_CODE, store.completePurchase("edition_101_3"));
        waitFor("the bought edition", () -> downloadable("n101e3"));
        // The purchase is confirmed with the backend as well as unlocked on the shelf.
        waitFor("the confirmation", () -> backend.confirmedProducts().contains("edition_101_3"));
        // Buying one edition unlocks only that one: n101e2 stays locked.
        assertFalse(downloadable("n101e2"));
    }

    @Test
    public void unpaidStoreUnlocksNothingAndRefusalsAreTold() throws Exception {
        final GindActivity shelf = startShelf();
        // With nothing offered the button shows the plain buy text and no price.
        assertEquals(app.getString(R.string.buy), thumb("n101e2").getBuyButton().getText().toString());

        // the store offers no such product: no buying screen
        thumb("n101e2").getBuyButton().performClick();
        toast(R.string.unable_to_buy);
        assertNull(shadowOf(shelf).getLastIntentSenderRequest());

        // Position 3 of the drawer opens the subscriptions dialog and position 4 runs a restore.
        clickDrawer(shelf, 3);
        waitFor("no subscriptions", () -> ShadowDialog.getLatestDialog().findViewById(R.id.noSubscriptionsText).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        clickDrawer(shelf, 4);
        // The restore is done once its dialog is no longer showing.
        waitFor("the restore", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(downloadable("n101e2") || downloadable("n101e3"));

        // a purchase the backend does not know is not accepted
        store.offer("inapp", "edition_unknown", "1,00 zł", "Unknown");
        // The result is injected directly, without a buying screen, to check that the shelf
        // refuses a product the backend does not confirm.
        shadowOf(shelf).callOnActivityResult(MagazineThumb.BUY_REQUEST_CODE, Activity.RESULT_OK,
                store.completePurchase("edition_unknown"));
        toast(R.string.purchase_not_accepted);
        assertTrue(backend.confirmedProducts().isEmpty());
        assertFalse(downloadable("n101e2") || downloadable("n101e3"));
    }

    @Test
    public void subscribingFromTheDrawerUnlocksEveryEdition() throws Exception {
        // The subscription's product id is the monthly_subscription string resource, so the app
        // and this test share one id.
        store.offer("subs", app.getString(R.string.monthly_subscription), "9,99 zł", "Monthly");
        GindActivity shelf = startShelf();
        clickDrawer(shelf, 3);
        waitFor("the subscriptions", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_subscription) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Button monthly = (Button) dialog.findViewById(R.id.btn_subscription);
        // The label joins the store's description and price with " - ".
        assertEquals("Monthly - 9,99 zł", monthly.getText().toString());
        assertFalse(dialog.findViewById(R.id.noSubscriptionsText).isShown());

        monthly.performClick();
        // Clicking a subscription closes the dialog before the store screen answers.
        assertFalse(dialog.isShowing());
        // Subscriptions use request code 3, not MagazineThumb.BUY_REQUEST_CODE.
        storeAnswers(shelf, 3, store.completePurchase(app.getString(R.string.monthly_subscription)));
        waitFor("every edition", () -> downloadable("n101e1", "n101e2", "n101e3"));
        assertTrue(backend.confirmedProducts().contains(app.getString(R.string.monthly_subscription)));

        // the store gives no second buying screen for a subscription already owned
        clickDrawer(shelf, 3);
        // The identity check skips the dialog from the first click, so the wait only ends when a
        // new dialog has its subscription button.
        waitFor("the subscriptions again", () -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_subscription) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_subscription).performClick();
        toast(R.string.already_subscribed);
    }

    @Test
    public void restoringUnlocksTheEditionsTheBackendKnowsAsBought() throws Exception {
        // bought on another device: the backend knows it, this device's store does not
        backend.addPurchase("reader@example.com", "edition_101_2");
        GindActivity shelf = startShelf();
        // The login runs before the restore, so the restore can ask the backend about this
        // account's purchases.
        login(loginDialog(shelf), "reader@example.com", "secret1", R.string.logSuccess);
        waitFor("the quiet restore after the login's shelf", () -> downloadable("n101e2"));
        // The restore after login shows no dialog, unlike the drawer's restore below.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // bought in this device's store, not yet known to the backend nor to the shelf
        store.offer("inapp", "edition_101_3", "4,99 zł", "15 November");
        // The purchase exists only in the store; no result is sent to the shelf, so only a restore
        // can find it.
        store.completePurchase("edition_101_3");
        assertFalse(downloadable("n101e3"));
        clickDrawer(shelf, 4);
        // The drawer's restore shows a dialog while it runs and closes it when done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the restored edition", () -> downloadable("n101e3"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anActiveSubscriptionAtStartUnlocksEveryEdition() throws Exception {
        store.offer("subs", app.getString(R.string.yearly_subscription), "79,99 zł", "Yearly");
        // Bought before the shelf starts, so only the shelf's check of the store at start can
        // unlock the editions.
        store.completePurchase(app.getString(R.string.yearly_subscription));
        startShelf();
        waitFor("every edition", () -> downloadable("n101e1", "n101e2", "n101e3"));
        // The subscription found at start unlocks editions without any confirmation being sent to
        // the backend.
        assertTrue(backend.confirmedProducts().isEmpty());
    }
}
