/*
 * Signs the user in to Twitter through twitter4j's OAuth flow. A click on the login button runs
 * RequestToken_Async off the main thread, keeps the request token in the static mRequestToken and
 * opens the authentication page in a browser. That page redirects to CALLBACK_URL, which reaches a
 * new MainActivity; its onCreate passes the oauth_verifier to AccessToken_Async. On success the
 * token pair is stored in MyPreferences, UsersActivity is started, and this screen swaps its
 * button for a two-tab pager.
 */
package com.example.administrator.myinstaapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.administrator.myinstaapp.Services.TwitterInit;
import com.example.administrator.myinstaapp.utils.MyPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MainActivity extends AppCompatActivity {

    /**
     * Used both as the callback given with the request token and as the prefix onCreate matches,
     * so the two must stay equal.
     */
    private static final String CALLBACK_URL = "myinstaapp://callback";
    // Kept across activities: the callback comes back to a new MainActivity.
    static RequestToken mRequestToken;

    Button _loginButton;
    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MyPreferences setters write through the static preferences that only getInstance sets,
        // so this call must come before AccessToken_Async stores the tokens.
        MyPreferences.getInstance(getApplicationContext());
        _loginButton = (Button) findViewById(R.id.btn_login);
        mPager = (ViewPager) findViewById(R.id.pager);
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per click, because an AsyncTask instance can be executed only once.
                new RequestToken_Async().execute();
            }
        });

        Uri uri = getIntent().getData();
        // A launcher start carries no data, so this branch runs only for a callback after a
        // request token was obtained in this process.
        if (uri != null && uri.toString().startsWith(CALLBACK_URL) && mRequestToken != null) {
            new AccessToken_Async().execute(uri.getQueryParameter("oauth_verifier"));
        }
    }

    /**
     * Gives a client that has only the consumer key pair; each call builds a new one.
     */
    public Twitter createService() {
        return TwitterInit.consumer().getInstance();
    }

    /**
     * Runs only after a successful sign-in. getCount is 2, so positions 0 and 1 are the only ones
     * the pager asks for.
     */
    private void showPages() {
        _loginButton.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the non-follower tab and 1 the fan tab; the titles in getPageTitle
                // must keep this order.
                return position == 0 ? NonFollowerFragment.newInstance("Non Followers") : FanFragment.newInstance("Fans");
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Non Followers" : "Fans";
            }
        });
    }

    /**
     * Network calls throw on the main thread, so the token request runs in doInBackground.
     */
    private class RequestToken_Async extends AsyncTask<Void, Void, RequestToken> {

        @Override
        protected RequestToken doInBackground(Void... params) {
            try {
                return createService().getOAuthRequestToken(CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
                // null tells onPostExecute that the request failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken result) {
            // A failure stores null as well, so a later callback fails onCreate's check instead of
            // reusing an old token.
            mRequestToken = result;
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
            } else {
                // The flow continues in the browser and comes back through CALLBACK_URL to a new
                // MainActivity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAuthenticationURL())));
            }
        }
    }

    private class AccessToken_Async extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... params) {
            try {
                // Reads the static token saved by the activity that opened the browser, not one
                // from this instance.
                return createService().getOAuthAccessToken(mRequestToken, params[0]);
            } catch (TwitterException | NullPointerException e) { // a denied sign-in comes back with no verifier
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Stored before UsersActivity starts, so that TwitterInit.createService can build a
            // client from the pair.
            MyPreferences.setAccessToken(result.getToken());
            MyPreferences.setSecretAccessToken(result.getTokenSecret());
            Intent intent = new Intent(MainActivity.this, UsersActivity.class);
            intent.putExtra("AUTH_TOKEN", result.getToken());
            startActivity(intent);
            // This activity stays behind the started UsersActivity, now showing the tabs.
            showPages();
        }
    }
}
