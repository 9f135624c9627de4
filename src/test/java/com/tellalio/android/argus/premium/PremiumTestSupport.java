package com.tellalio.android.argus.premium;

import android.app.Application;
import android.net.Uri;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/** The stand-in server for premium tests, a signed-in user, and the test-only "paid" billing switch. */
public final class PremiumTestSupport {

    private PremiumTestSupport() {
    }

    public static StubServer startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        StubServer server = StubServer.start(0);
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
        return server;
    }

    /** Signs a new user of the server in; returns the user id. */
    public static String signIn(StubServer server) {
        String[] user = AccountRoutes.createUser(server, "premium@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        return user[0];
    }

    /** The billing switch set to paid: the store reports a completed purchase of the product. */
    public static void storeReportsPurchase(PaymentManager paymentManager, String productId) {
        String purchase = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.tellalio.instantheartrate.full\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"autoRenewing\":true}";
        paymentManager.onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(purchase, "signature")));
    }

    /** Runs the main looper until the condition holds (calls to the server finish on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
