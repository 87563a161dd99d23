/*
 * Drives the fan and non-follower tabs that MainActivity shows after sign-in, against a
 * TwitterServer. Each test signs in through AppTest.signIn, picks a tab with tab(), waits for its
 * rows, then checks row text, visibility, toasts and the follow graph the server keeps. From the
 * assertions, user 1 is the signed-in account, 3 and 4 (Bob, Carol) are followed but do not follow
 * back, and 5 and 6 (Dave, Erin) follow but are not followed.
 */
package com.example.administrator.myinstaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.example.administrator.myinstaapp.utils.MyPreferences;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The two tabs, as MainActivity hosts them after the sign-in. */
public class FragmentsTest extends AppTest {

    /**
     * Each call signs in anew, so a test that calls it twice gets tabs from two separate sign-ins.
     */
    private <T extends Fragment> T tab(Class<T> type) throws Exception {
        MainActivity main = signIn();
        // The pager adds its fragments later on the main looper, so the manager holds both only
        // after this wait.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Reached only if no fragment of the requested class is attached.
        throw new AssertionError(type);
    }

    @Test
    public void listsTheFansAndTheNonFollowers() throws Exception {
        FanFragment fans = tab(FanFragment.class);
        // Three rows are the header plus two people, so "2 Fans Found" matches two user rows.
        assertEquals(Arrays.asList("2 Fans Found", "Dave Fan", "Erin Private"), rows(fans.getView(), 3));
        // Assumes the non-follower tab comes first in the manager's list.
        NonFollowerFragment nonFollowers = (NonFollowerFragment) fans.getFragmentManager().getFragments().get(0);
        assertEquals(Arrays.asList("2 Non Followers Found", "Bob Quiet", "Carol Busy"), rows(nonFollowers.getView(), 3));
    }

    @Test
    public void followsAFanBackAndTellsARequestAlreadySentFromTheRateLimit() throws Exception {
        FanFragment fans = tab(FanFragment.class);
        rows(fans.getView(), 3);
        LinearLayout list = fans.getView().findViewById(R.id.parentPatientList);
        // Row 1 is Dave; after the tap user 1 follows 5 and the row is hidden.
        tap(list.getChildAt(1), "Follow");
        assertTrue(server.follows(1, 5));
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());

        View erin = list.getChildAt(2);
        // Erin's row is hidden as soon as the click's call ends.
        erin.findViewById(R.id.unfollow).performClick();
        awaitLoaders();
        assertEquals(View.GONE, erin.getVisibility());
        assertFalse(server.follows(1, 6)); // protected: a request waits
        // A second click on the same row makes the server report a request already pending; the
        // toast shows and the row comes back.
        erin.findViewById(R.id.unfollow).performClick();
        awaitLoaders();
        assertEquals("Already Requested", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, erin.getVisibility());

        // With callLimit 0 the server refuses every further call as over the rate limit, so the
        // next click fails with "Limit Reached" and its row is shown again.
        server.callLimit = 0;
        server.follow(1, 5);
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        awaitLoaders();
        assertEquals("Limit Reached", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
    }

    @Test
    public void unfollowsFromTheTabWithAnInterstitialOnlyWhenDue() throws Exception {
        NonFollowerFragment tab = tab(NonFollowerFragment.class);
        rows(tab.getView(), 3);
        LinearLayout list = tab.getView().findViewById(R.id.parentPatientList);
        // Ad times are in seconds. 29 seconds ago creates no interstitial while 31 creates one, so
        // the cutoff lies between the two.
        MyPreferences.setLastAdTime(String.valueOf(System.currentTimeMillis() / 1000 - 29));
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        assertNull(tab.mInterstitialAd);
        // The row is hidden before the unfollow call ends, because awaitLoaders has not yet run.
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        awaitLoaders();
        // Bob (3) is no longer followed once the call has ended.
        assertFalse(server.follows(1, 3));

        MyPreferences.setLastAdTime(String.valueOf(System.currentTimeMillis() / 1000 - 31));
        list.getChildAt(2).findViewById(R.id.unfollow).performClick();
        assertNotNull(tab.mInterstitialAd);
        awaitLoaders();
        assertFalse(server.follows(1, 4));
    }

    @Test
    public void noFansGivesAZeroHeaderAndNoError() throws Exception {
        // Following both fans back leaves the fan list empty before the tab loads.
        server.follow(1, 5);
        server.follow(1, 6);
        FanFragment fans = tab(FanFragment.class);
        assertEquals(Arrays.asList("0 Fans Found"), rows(fans.getView(), 1));
        awaitLoaders();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshLoadsTheTabAgain() throws Exception {
        FanFragment fans = tab(FanFragment.class);
        rows(fans.getView(), 3);
        server.follow(1, 5);
        // onRefresh is called directly; the 2.5 s idle lets its work finish before the rows are
        // read.
        fans.onRefresh();
        idle(2500);
        // Only Erin remains, since Dave (5) is now followed back.
        assertEquals(Arrays.asList("1 Fans Found", "Erin Private"), rows(fans.getView(), 2));
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateLimitedLoadShowsLimitReached() throws Exception {
        // A limit of 2 still lets the sign-in finish but refuses the tab's loads.
        server.callLimit = 2;
        FanFragment fans = tab(FanFragment.class);
        waitFor(() -> "Limit Reached".equals(ShadowToast.getTextOfLatestToast()));
        // A refused load adds no rows, not even the header.
        assertEquals(0, ((LinearLayout) fans.getView().findViewById(R.id.parentPatientList)).getChildCount());
    }

    @Test
    public void bannerLoadsUnlessAdsAreDisabled() throws Exception {
        assertTrue(((AdView) tab(FanFragment.class).getView().findViewById(R.id.adView)).isLoading());
        // Writes the same preferences file MyPreferences reads; mode 0 is MODE_PRIVATE, and commit
        // is synchronous, so the next tab sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putBoolean("is_ads_disabled", true).commit();
        assertFalse(((AdView) tab(NonFollowerFragment.class).getView().findViewById(R.id.adView)).isLoading());
    }
}
