/*
 * Checks the discover page against a stub server that setUp starts and tearDown stops for each
 * test. The test creates one user and posts twice through the route helpers. It then hosts the
 * fragment in a bare activity and waits for the adapter to fill before checking post order, page
 * title and comment count.
 */
package com.tellalio.android.argus.newsfeed;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.CommunityRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void discoverShowsThePublicPostsNewestFirstWithTheirComments() throws Exception {
        String ann = AccountRoutes.createUser(server, "ann@example.com")[0];
        CommunityRoutes.post(server, ann, "First run");
        // Posted second and with one comment, so if the newest post comes first it is group 0 with
        // exactly one child.
        CommunityRoutes.post(server, ann, "Resting rate 58", "bob@example.com: well done");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoverFragment discover = new DiscoverFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        ExpandableListView list = (ExpandableListView) discover.requireView();
        // The list fills asynchronously from the server, so the looper is idled until both posts
        // are in; asserting earlier would see no groups.
        PremiumTestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("Discover", discover.getPageTitle());
        TextView newest = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("ann@example.com: Resting rate 58", newest.getText().toString());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
