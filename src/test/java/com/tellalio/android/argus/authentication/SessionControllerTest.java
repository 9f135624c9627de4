/*
 * Checks that SessionController keeps the default session in memory and in the Session shared
 * preferences, and reports changes to observers. The observer added in setUp records every
 * reported session. tearDown removes it first and then clears the session for later tests.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {

    private final List<Session> seen = new ArrayList<>();
    private final Observer<Session> observer = (observable, session) -> seen.add(session);

    @Before
    public void setUp() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        SessionController.addDefaultSessionChangeObserver(observer);
    }

    @After
    public void tearDown() {
        SessionController.deleteDefaultSessionChangeObserver(observer);
        SessionController.setDefaultSession(null);
    }

    @Test
    public void sessionIsStoredAndObserved() {
        Session session = new Session("u1", "t1");

        SessionController.setDefaultSession(session);

        assertEquals(session, SessionController.getDefaultSession());
        assertTrue(SessionController.isUserLoggedIn());
        // The access token is persisted under access_token in the Session preferences file.
        assertEquals("t1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("Session", Context.MODE_PRIVATE).getString("access_token", null));
        assertEquals(List.of(session), seen);
    }

    @Test
    public void sameSessionAgainIsNotReportedAndClearingSignsOut() {
        SessionController.setDefaultSession(new Session("u1", "t1"));
        // An equal session set a second time is not reported, so only the first set and the
        // clearing reach the observer.
        SessionController.setDefaultSession(new Session("u1", "t1"));

        SessionController.setDefaultSession(null);

        assertEquals(2, seen.size());
        // Clearing is reported as a null session.
        assertNull(seen.get(1));
        assertFalse(SessionController.isUserLoggedIn());
        // Signing out also removes the stored user id, not only the in-memory session.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("Session", Context.MODE_PRIVATE).contains("user_id"));
    }
}
