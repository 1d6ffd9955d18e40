/*
 * Host stand-in for Play's in-app billing service (com.android.vending.billing.IInAppBillingService,
 * which the anjlab billing library binds). It answers unpaid: billing is supported, nothing is owned,
 * top_banner_purchase is listed with a price, and no purchase ever goes through, since no payment
 * can be made here.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Answers every billing call with a fixed reply, where Play answers from the signed-in account.
 * Billing always reads as supported, and every purchase and history list comes back empty, where
 * Play returns what the account owns. Each buy-intent call returns response code 1 with no
 * BUY_INTENT, where Play returns code 0 with a pending intent, so no purchase flow can start.
 * consumePurchase always returns 8, and getSkuDetails lists only top_banner_purchase, and only for
 * the inapp type. register points the billing library's bind to Play's package at a new instance
 * of this class.
 */
public class PlayBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";
    public static final String TOP_BANNER_SKU = "top_banner_purchase";
    public static final String TOP_BANNER_PRICE = "$1.99";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Makes the service found by queryIntentServices and bound by bindService, as Play is on a
     * device.
     */
    public static void register(Application application) {
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        ComponentName component = new ComponentName(PLAY_PACKAGE, PLAY_PACKAGE + ".billing.InAppBillingService");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = component.getPackageName();
        resolveInfo.serviceInfo.name = component.getClassName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, new PlayBillingService());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null && "inapp".equals(type)) {
            for (String sku : skus) {
                if (TOP_BANNER_SKU.equals(sku)) {
                    details.add(topBannerListing());
                }
            }
        }
        Bundle reply = response(RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    private static String topBannerListing() {
        try {
            return new JSONObject()
                    .put("productId", TOP_BANNER_SKU)
                    .put("type", "inapp")
                    .put("title", "Top banner")
                    .put("description", "Unlocks the top banner")
                    .put("price", TOP_BANNER_PRICE)
                    .put("price_amount_micros", 1990000L)
                    .put("price_currency_code", "USD")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return noPurchases();
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return noPurchases();
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    private static Bundle noPurchases() {
        Bundle reply = response(RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }

    private static Bundle response(int code) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", code);
        return reply;
    }
}
