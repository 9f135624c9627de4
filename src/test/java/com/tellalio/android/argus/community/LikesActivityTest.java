/*
 * Robolectric tests for the likes list and the two-line user row, using a StubServer. The first
 * test has two users like a check-in and opens the likes screen. It waits for both rows, taps the
 * first row and follows the started intent into the user details screen, which must load the same
 * user's name. The second test binds one row holder to two users in turn and checks that ticking
 * its checkbox marks only the user bound last.
 */
package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.twoline.UserPointerTwoLineHolder;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.CommunityRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LikesActivityTest {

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
    public void likesListsTheUsersAndOpensTheirDetails() throws Exception {
        // `createUser` returns an array whose first element is used as the user's id in `like`.
        String ann = AccountRoutes.createUser(server, "ann@example.com")[0];
        CommunityRoutes.like(server, "checkins", "c-1", ann);
        CommunityRoutes.like(server, "checkins", "c-1", AccountRoutes.createUser(server, "bob@example.com")[0]);
        Application app = RuntimeEnvironment.getApplication();

        LikesActivity.start("c-1", "checkins");
        Activity likes = Robolectric.buildActivity(LikesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The likes list is the first child the fragment puts into the activity's container.
        ListView list = (ListView) ((FrameLayout) likes.findViewById(R.id.activity_with_fragment_container)).getChildAt(0);
        // Rows load from the server in the background, so the test waits until both likes (ann and
        // bob) are listed.
        PremiumTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, likes.findViewById(R.id.activity_with_fragment_progressbar).getVisibility());

        // A null convertView makes the adapter build a fresh row for position 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("ann@example.com", ((TextView) first.findViewById(R.id.listview_avatar_one_line_element_textview)).getText().toString());
        first.performClick();
        Intent details = shadowOf(likes).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());

        Activity user = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        TextView name = user.findViewById(R.id.user_details_name);
        // The details screen fills the name in the background, so the test waits until it is no
        // longer empty.
        PremiumTestSupport.idleUntil(() -> name.length() > 0);
        assertEquals("ann@example.com", name.getText().toString());
    }

    @Test
    public void checkingATwoLineRowSelectsThatUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserPointerTwoLineHolder holder = new UserPointerTwoLineHolder(activity, new FrameLayout(activity), View.VISIBLE);
        UserPointer first = new UserPointer("u-1", "Ann");
        UserPointer second = new UserPointer("u-2", "Bob");
        // The same holder is bound twice, as when a recycled row is reused; the second call
        // replaces the first user.
        holder.fillData(first, null, "", null);
        holder.fillData(second, null, "", null);

        ((CheckBox) holder.getRoot().findViewById(R.id.toggleButton)).setChecked(true);
        assertTrue(second.isSelected());
        assertEquals(false, first.isSelected());
    }
}
