/*
 * Checks MainActivity's sign-in against a TwitterServer. One test checks that a completed flow
 * stores the token pair, starts UsersActivity with the token and shows both tabs. The other checks
 * that a refused or denied callback leaves the login button up.
 */
package com.example.administrator.myinstaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.administrator.myinstaapp.utils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void signInStoresTheTokensOpensTheListsAndShowsBothTabs() throws Exception {
        // signIn returns the MainActivity built from the callback, which is the one that started
        // UsersActivity.
        MainActivity main = signIn();
        Intent users = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), users.getComponent().getClassName());
        assertEquals(MyPreferences.getAccessToken(), users.getStringExtra("AUTH_TOKEN"));
        // The getters return "" when nothing is stored, so non-empty strings show that both tokens
        // were written.
        assertFalse(MyPreferences.getAccessToken().isEmpty() || MyPreferences.getSecretAccessToken().isEmpty());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("Non Followers", pager.getAdapter().getPageTitle(0));
        assertEquals("Fans", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void refusedVerifierOrDeniedSignInShowsTheErrorAndKeepsTheSignInButton() throws Exception {
        // The first callback carries a verifier the server refuses; the second carries no
        // oauth_verifier, so a null verifier reaches the access token request.
        for (String callback : new String[]{"myinstaapp://callback?oauth_verifier=not-approved", "myinstaapp://callback?denied=x"}) {
            ShadowToast.reset();
            // A fresh launcher click sets mRequestToken, so the callback activity passes
            // onCreate's check and does run AccessToken_Async.
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            launcher.findViewById(R.id.btn_login).performClick();
            waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(callback))).setup().get();
            waitFor(() -> "Something Went Wrong!".equals(ShadowToast.getTextOfLatestToast()));
            // showPages never ran, so the button stays visible and no UsersActivity was started.
            assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
