package com.brareno.ui.billing.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchases through Google Play's billing service, here its stand-in, which answers unpaid unless told otherwise. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private Activity activity;
    private InAppBillingStandIn playStore;
    private IabHelper helper;
    private IabResult result;
    private Purchase purchase;

    @Before
    public void bindPlayStore() {
        activity = Robolectric.setupActivity(Activity.class);
        playStore = new InAppBillingStandIn(activity);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), playStore);
        helper = new IabHelper(activity);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult setup) {
                result = setup;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isSuccess());
    }

    @Test
    public void unpaidPurchaseIsReportedCancelled() {
        buy("gem_10");

        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, result.getResponse());
        assertNull(purchase);
    }

    @Test
    public void paidPurchaseIsReportedWithItsOrder() {
        playStore.payNextPurchase();
        buy("gem_10");

        assertTrue(result.isSuccess());
        assertEquals("inapp", purchase.getItemType());
        assertTrue(purchase.getOriginalJson().contains("\"developerPayload\":\"payload-1\""));
        assertNotNull(purchase.getToken());
    }

    private void buy(String sku) {
        helper.launchPurchaseFlow(activity, sku, 100, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult bought, Purchase p) {
                result = bought;
                purchase = p;
            }
        }, "payload-1");
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest()); // the buy screen was opened
        Instrumentation.ActivityResult screen = playStore.buyScreenResult();
        assertTrue(helper.handleActivityResult(100, screen.getResultCode(), screen.getResultData()));
    }
}
