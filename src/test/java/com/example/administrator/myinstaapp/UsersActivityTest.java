/*
 * Checks UsersActivity, opened through openUsers with the intent that a completed sign-in starts.
 * It covers the non-follower list, row unfollows, refresh, empty and rate-limited loads, a failed
 * credential check, the menu, back, the drawer, the mass-unfollow buttons and the analytics screen
 * view. rows() waits for a row count, and awaitLoaders lets queued AsyncTasks and their results
 * finish before the next assertion.
 */
package com.example.administrator.myinstaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.administrator.myinstaapp.utils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class UsersActivityTest extends AppTest {

    @Test
    public void listsTheAccountsFollowedThatDoNotFollowBack() throws Exception {
        // The expected header counts two non-followers, Bob and Carol; three rows include the
        // header.
        UsersActivity activity = openUsers();
        // Two id pages each way: the second pages hold carol and the mutual frank.
        assertEquals(Arrays.asList("2 Non Followers Found", "Bob Quiet", "Carol Busy"), rows(activity.findViewById(android.R.id.content), 3));
    }

    @Test
    public void unfollowsFromTheRowAndShowsTheRowAgainWhenRefused() throws Exception {
        UsersActivity activity = openUsers();
        // Waits for the list before any row is touched, since rows are added after the load.
        rows(activity.findViewById(android.R.id.content), 3);
        LinearLayout list = activity.findViewById(R.id.parentPatientList);
        // The button here reads "Unfollow", while the fan tab's reads "Follow".
        tap(list.getChildAt(1), "Unfollow");
        assertEquals("Unfollowed bob", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        // Only Bob (3) is unfollowed; Carol (4) is still followed.
        assertTrue(!server.follows(1, 3) && server.follows(1, 4));

        // callLimit 0 refuses the next unfollow, so Carol's row reappears and the server still
        // records user 1 following 4.
        server.callLimit = 0;
        list.getChildAt(2).findViewById(R.id.unfollow).performClick();
        awaitLoaders();
        assertEquals("Limit Reached", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getChildAt(2).getVisibility());
        assertTrue(server.follows(1, 4));
    }

    @Test
    public void refreshLoadsTheGraphAgain() throws Exception {
        UsersActivity activity = openUsers();
        rows(activity.findViewById(android.R.id.content), 3);
        // Bob now follows user 1 back, so after the refresh only Carol is left.
        server.follow(3, 1);
        activity.onRefresh();
        idle(2500);
        assertEquals(Arrays.asList("1 Non Followers Found", "Carol Busy"), rows(activity.findViewById(android.R.id.content), 2));
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNonFollowersGivesAZeroHeaderAndNoError() throws Exception {
        // With both followed accounts following back, the list holds only a "0" header and no
        // error toast shows.
        server.follow(3, 1);
        server.follow(4, 1);
        UsersActivity activity = openUsers();
        assertEquals(Arrays.asList("0 Non Followers Found"), rows(activity.findViewById(android.R.id.content), 1));
        awaitLoaders();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rateLimitedLoadShowsLimitReached() throws Exception {
        MainActivity main = signIn();
        // The tabs' loads are awaited first so that their calls don't use up the one call the
        // limit below allows.
        awaitLoaders(); // the tabs' loads
        server.callLimit = server.calls + 1; // the credential check passes, the id pages are refused
        // Built from the intent MainActivity started, which carries the AUTH_TOKEN extra.
        UsersActivity activity = Robolectric.buildActivity(UsersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "Limit Reached".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.parentPatientList)).getChildCount());
    }

    @Test
    public void failedCredentialCheckOpensMainActivity() throws Exception {
        // No sign-in ran in this test, so the stored tokens are the empty defaults and the
        // credential check fails.
        MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Built with no intent extras, unlike openUsers.
        UsersActivity activity = Robolectric.buildActivity(UsersActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The error toast may come after the redirect, so it is awaited separately.
        waitFor(() -> "Something Went Wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuSharesRatesLinksLogsOutAndGoesHome() throws Exception {
        UsersActivity activity = openUsers();
        shadowOf(activity).clickMenuItem(R.id.menuShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.administrator.myinstaapp", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.menuRateUs);
        assertEquals("market://details?id=com.example.administrator.myinstaapp", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.instagram);
        assertEquals("https://goo.gl/zYIe4H", shadowOf(activity).getNextStartedActivity().getDataString());
        // Logout clears the access token to "" and returns to MainActivity, finishing this screen.
        shadowOf(activity).clickMenuItem(R.id.menuLogout);
        assertEquals("", MyPreferences.getAccessToken());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second screen from a new sign-in checks that the home item also finishes the activity.
        UsersActivity other = openUsers();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void backClosesTheScreenWhenNoExitAdShows() throws Exception {
        UsersActivity activity = openUsers();
        // With no exit ad showing, back finishes the screen directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarTapOpensTheDrawer() throws Exception {
        UsersActivity activity = openUsers();
        DrawerLayout drawer = activity.findViewById(R.id.material_drawer_layout);
        activity.findViewById(R.id.toolbar).performClick();
        // The slide moves as the host draws its frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        // Each loop draws the whole window into the off-screen bitmap until the drawer reports
        // open, or fails after waitFor's 10 s.
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(frame);
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    @Test
    public void unfollowAllAndCancelSwitchToTheAdLayout() throws Exception {
        UsersActivity activity = openUsers();
        // Both buttons are checked from the same start: the mass-unfollow layout visible and the
        // ad layout gone.
        for (int button : new int[]{R.id.btn_unfollow, R.id.btn_cancel}) {
            activity.findViewById(R.id.mass_unfollow_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.ad_layout).setVisibility(View.GONE);
            activity.findViewById(button).performClick();
            // The layout becomes INVISIBLE, not GONE, so it still takes its space.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.mass_unfollow_layout).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
        }
    }

    @Test
    public void sendsItsScreenView() throws Exception {
        openUsers();
        // Looks for a logged hit whose &cd, the screen-name parameter, holds this page's name.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("&cd=Twitter Users Page")));
    }
}
