/*
 * Runs the invite rewards screen against a stub server. Three friend accounts each open the
 * signed-in user's invite link. The screen then shows one month of reward and the three friends'
 * addresses. Activating turns that reward into premium that the server records with source
 * "award", and the reward label falls back to the no-rewards text. PremiumTestSupport supplies the
 * server, which tearDown stops along with clearing the session.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ManageInvitesActivityTest {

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
    public void threeFriendsEarnAMonthThatIsRedeemedAsPremium() throws Exception {
        String userId = PremiumTestSupport.signIn(server);
        for (String friend : new String[]{"ann@example.com", "bob@example.com", "cid@example.com"}) {
            // Element 1 of each new account from createUser is sent as that friend's token when
            // the invite is opened.
            openInvite(AccountRoutes.createUser(server, friend)[1], userId);
        }
        ManageInvitesActivity activity = Robolectric.buildActivity(ManageInvitesActivity.class).setup().get();
        TextView rewards = activity.findViewById(R.id.manage_invites_rewards);
        TextView history = activity.findViewById(R.id.manage_invites_history);
        // Both texts fill in after a server call, so the test polls until each is non-empty before
        // comparing contents.
        PremiumTestSupport.idleUntil(() -> rewards.length() > 0 && history.length() > 0);
        assertEquals("1 month", rewards.getText().toString());
        // The history lists one friend per line, in the same order as the loop above.
        assertEquals("ann@example.com\nbob@example.com\ncid@example.com", history.getText().toString());

        activity.findViewById(R.id.manage_invites_activate).performClick();
        TextView expiration = activity.findViewById(R.id.manage_invites_expiration);
        // Activation is a server round trip; the expiration row is visible with text only after it
        // completes.
        PremiumTestSupport.idleUntil(() -> expiration.getVisibility() == View.VISIBLE && expiration.length() > 0);

        Map<String, Object> premium = server.<Map<String, Object>>store("premium").get(userId);
        assertEquals("award", premium.get("source"));
        assertTrue(expiration.getText().toString().startsWith("Premium until"));
        // The rewards label refreshes after activation, and waiting for it to leave "1 month"
        // avoids reading the old value.
        PremiumTestSupport.idleUntil(() -> !"1 month".contentEquals(rewards.getText()));
        assertEquals(activity.getString(R.string.manage_invites_no_rewards), rewards.getText().toString());
    }

    private void openInvite(String friendToken, String referrer) throws Exception {
        // The invite URL is requested directly over HTTP, with the referrer id in the query and
        // the friend's token in an OAuth Authorization header.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "v2/referrals/invite?referrer=" + referrer).openConnection();
        connection.setRequestProperty("Authorization", "OAuth " + friendToken);
        // getResponseCode sends the request, so this line both performs the call and checks that
        // it returned 200.
        assertEquals(200, connection.getResponseCode());
    }
}
