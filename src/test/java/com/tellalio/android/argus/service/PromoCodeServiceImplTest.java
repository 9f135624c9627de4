/*
 * Validates promo codes through the real service against a stub server and reads each refusal
 * reason from APIServerException's detail message. The helpers build on one another. call
 * subscribes and polls until a value or an error arrives. validate expects a value, and error and
 * refusal expect a failure.
 */
package com.tellalio.android.argus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.reactivex.observers.TestObserver;

import stubserver.PremiumRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeServiceImplTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SessionController.setDefaultSession(null);
    }

    @Test
    public void expiredUsedUpAndRepeatedCodesAreRefused() throws Exception {
        // addCode returns the stored code map, so marking it expired here changes what the server
        // answers.
        PremiumRoutes.addCode(server, "OLD", null, 10).put("expired", true);
        // ONCE is added with 1 as its last argument and, as checked below, runs out after a single
        // use.
        PremiumRoutes.addCode(server, "ONCE", null, 1);
        PremiumTestSupport.signIn(server);

        assertEquals("EXPIRED", refusal("OLD"));
        assertEquals("ONCE", validate("ONCE").getCode());
        // The same user asking again is refused as ALREADY_USED before the use count matters.
        assertEquals("ALREADY_USED", refusal("ONCE"));
        // A second sign-in gives a user who has not used ONCE, so this refusal comes from the
        // exhausted count instead.
        PremiumTestSupport.signIn(server);
        assertEquals("OUT_OF_USES", refusal("ONCE"));
        // Refused attempts do not count: uses stays at 1 after the two refusals.
        assertEquals(1, ((Map<?, ?>) server.store("promoCodes").get("ONCE")).get("uses"));
    }

    @Test
    public void unreachableServerFailsWithTheServersErrorType() throws Exception {
        // With the server stopped the request cannot connect, and the service still reports an
        // APIServerException.
        server.stop();

        assertTrue(error("ANY") instanceof APIServerException);
    }

    private static TestObserver<PromoCodeServiceResponse> call(String code) throws InterruptedException {
        TestObserver<PromoCodeServiceResponse> result = new PromoCodeServiceImpl().validatePromoCode(code, 0.0, 0.0, false).test();
        // The result may arrive later, so polling ends as soon as either a value or an error has
        // landed.
        PremiumTestSupport.idleUntil(() -> result.valueCount() + result.errorCount() > 0);
        return result;
    }

    private static PromoCodeServiceResponse validate(String code) throws InterruptedException {
        return call(code).assertNoErrors().values().get(0);
    }

    private static String refusal(String code) throws InterruptedException {
        return ((APIServerException) error(code)).getDetailMessage();
    }

    private static Throwable error(String code) throws InterruptedException {
        return call(code).assertNoValues().errors().get(0);
    }
}
