/*
 * Lists the Twitter accounts the signed-in user follows who do not follow back, and lets the user
 * unfollow them one row at a time. Two AsyncTasks page through the friend and follower ID lists
 * into mapA and mapB, and each sets its own loaded flag only after reading its last page.
 * Whichever task's onPostExecute finds both flags set calls populateData, which counts the set
 * difference, adds a summary row and starts Populate_Async to look up those accounts and add a row
 * for each. A pull-to-refresh clears the rows, maps and flags and restarts both loaders. Each
 * network call builds a fresh client from the access token pair kept in preferences.
 */
package com.example.administrator.myinstaapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.example.administrator.myinstaapp.Pojo.FollowUserDataType;
import com.example.administrator.myinstaapp.Pojo.Picture;
import com.example.administrator.myinstaapp.Services.TwitterInit;
import com.example.administrator.myinstaapp.utils.MyLog;
import com.example.administrator.myinstaapp.utils.MyPreferences;
import com.example.administrator.myinstaapp.utils.MyToast;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Screen for non-followers, which also sets up a navigation drawer, an options menu, analytics
 * screen hits and an exit interstitial on back press.
 */
public class UsersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    List<Picture> mPictures;

    /**
     * Flipped on each refresh; both handler branches do the same work, so only this flag's value
     * differs between them.
     */
    boolean refreshToggle = true;
    EditText mText;
    String mAuthToken;
    Button _unfollowAllButton;
    Button _cancelUnfollowButton;
    ImageView _logoutButton;
    private SwipeRefreshLayout swipeView;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private MyPreferences mPrefs;


    /**
     * IDs and row views chosen for a bulk unfollow; cleared together in clearMaps and by the
     * cancel button so the two lists stay in step.
     */
    private ArrayList<String> selected_ids = new ArrayList<>();
    private ArrayList<View> selected_views = new ArrayList<>();
    private String mQuery;
    private ProgressDialog mProgressDialog;
    /**
     * Each flag is set on a background thread by the last page of its loader and read on the main
     * thread in onPostExecute; populateData runs only once both are true.
     */
    Boolean isFollowingLoaded = false;
    Boolean isFollowedByLoaded = false;
    /**
     * Friend IDs (accounts the user follows), stored with each ID as both key and value so the map
     * works as a set; a concurrent map because it is filled on a background thread and read on the
     * main thread.
     */
    private Map<Long, Long> mapA = new ConcurrentHashMap<>();
    /**
     * Follower IDs, stored the same way as mapA; non-followers are the keys of mapA that are
     * absent here.
     */
    private Map<Long, Long> mapB = new ConcurrentHashMap<>();
    private Map<String, FollowUserDataType> mapC = new HashMap<>();
    private Tracker mTracker;

    /**
     * Receives the message sent by onRefresh and reloads everything from scratch: rows removed,
     * maps and flags cleared, both loaders started again.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            showText();
            _noUsersText.setText("No Users who do not follow you ");
            // Either branch clears the view and data before starting the loaders; clearing
            // afterwards could wipe IDs a loader had already stored.
            if (refreshToggle) {
                refreshToggle = false;
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            } else {
                refreshToggle = true;
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            }
            // The spinner is hidden and "Refreshed" is shown after a fixed one second, whether or
            // not the loaders have finished by then.
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Refreshed", Toast.LENGTH_SHORT).show();
                    swipeView.setRefreshing(false);
                }
            }, 1000);

        }
    };
    TextView _noUsersText;

    /**
     * Sets up views, drawer, swipe refresh and analytics, then checks the stored credentials and
     * starts both ID loaders straight away. The preferences instance is fetched before any client
     * is built, because createService reads the token pair through MyPreferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mPrefs = MyPreferences.getInstance(getApplicationContext());
        initDrawer();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppBrain.init(this);

        // Read from the launching intent; the Twitter clients here take their token from
        // preferences, not from this value.
        mAuthToken = getIntent().getStringExtra("AUTH_TOKEN");

        _unfollowAllButton = (Button) findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = (Button) findViewById(R.id.btn_cancel);
        _logoutButton = (ImageView) findViewById(R.id.btn_logout);
        _logoutButton.setVisibility(View.GONE);
        _noUsersText = (TextView) findViewById(R.id.no_users_test);
        /*  OnClick on UnFollow All Button  */
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the bulk-unfollow bar for the ad area; no unfollow request is sent from
                // this handler.
                LinearLayout mass_l = (LinearLayout) findViewById(R.id.mass_unfollow_layout);
                LinearLayout ad_l = (LinearLayout) findViewById(R.id.ad_layout);
                mass_l.setVisibility(View.INVISIBLE);
                ad_l.setVisibility(View.VISIBLE);
            }
        });


        _logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsersActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the highlight on every selected row before the selections are cleared, so
                // no row stays coloured once its ID is no longer in selected_ids.
                for (int i = 0; i < selected_views.size(); i++) {
                    selected_views.get(i).setBackgroundColor(Color.WHITE);
                }
                selected_views.clear();
                selected_ids.clear();
                LinearLayout mass_l = (LinearLayout) findViewById(R.id.mass_unfollow_layout);
                LinearLayout ad_l = (LinearLayout) findViewById(R.id.ad_layout);
                mass_l.setVisibility(View.INVISIBLE);
                ad_l.setVisibility(View.VISIBLE);
            }
        });
        swipeSettings();


        //Google AnalyticsNames
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Sends two screen-view hits, the second carrying an extra custom field.
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Twitter Users Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("Twitter UsersPage", "Twitter Users Page").build());


        // The credential check is a network call, so it runs off the main thread; if it throws,
        // the login screen is started, but this activity is not finished.
        Twitter twitter = createService();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.verifyCredentials();

                } catch (TwitterException e) {
                    Intent intent = new Intent(UsersActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Each loader's onPreExecute calls showPD; the second call does nothing because the dialog
        // field is already set.
        Following_Async f1 = new Following_Async();
        f1.execute();
        FollowedBy_Async f2 = new FollowedBy_Async();
        f2.execute();
    }

    /**
     * Builds the side drawer with two named items, a divider and one item without an identifier,
     * and makes a tap on the toolbar open it.
     */
    private void initDrawer() {
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName(R.string.drawer_item_home);
        SecondaryDrawerItem item2 = new SecondaryDrawerItem().withIdentifier(2).withName(R.string.drawer_item_settings);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        //create the drawer and remember the `Drawer` result object
        final Drawer result = new DrawerBuilder()
                .withActivity(this)
                .addDrawerItems(
                        item1,
                        new DividerDrawerItem(),
                        item2,
                        new SecondaryDrawerItem().withName(R.string.drawer_item_settings)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Returns true for every item without acting on it.
                        return true;
                    }
                })
                .build();
        // Keeps the Drawer result so the toolbar click can open it later.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.openDrawer();
            }
        });

    }

    public void showText() {
        _noUsersText.setVisibility(View.VISIBLE);
    }

    public void hideText() {
        _noUsersText.setVisibility(View.GONE);
    }

    /**
     * Resets all loaded data and both flags so a fresh pair of loaders starts from empty sets;
     * without the flag reset, a single finished loader could trigger populateData on partial data.
     */
    public void clearMaps() {
        /*Clear all the maps*/
        mapA.clear();
        mapB.clear();
        mapC.clear();
        isFollowedByLoaded = false;
        isFollowingLoaded = false;
         /*Clear all View and List data*/
        selected_views.clear();
        selected_ids.clear();

    }


    /**
     * Wires pull-to-refresh to onRefresh and sets the spinner colours, trigger distance and size.
     */
    private void swipeSettings() {
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE,
                Color.RED, Color.CYAN);
        swipeView.setDistanceToTriggerSync(20);// in dips
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);// LARGE also can be used
    }

    /**
     * Runs on a background thread from Following_Async. It requests the first page of friend IDs
     * and adds each ID to mapA, then hands off to getFollowingByCursor for further pages.
     */
    private void getFollowing() {

        Twitter twitter = createService();
        try {

            // A cursor of -1 asks for the first page of the ID list.
            IDs followingListparent = twitter.getFriendsIDs(-1);
            long followingList[] = followingListparent.getIDs();
            for (long temp : followingList) {
                MyLog.e("Name:", String.valueOf(temp));
                mapA.put(temp, temp);
            }

            // A next cursor of 0 marks the last page. Only then is isFollowingLoaded set, so a
            // failure on any page leaves the flag false and the list is never populated.
            if (!String.valueOf(followingListparent.getNextCursor()).equals("0")) {
                getFollowingByCursor(followingListparent.getNextCursor());
            } else {
                isFollowingLoaded = true;
            }


        } catch (TwitterException e) {
            // Error code 88 is reported as "Limit Reached"; every other error gets a generic
            // message. The dialog is then closed, because populateData, the path that would
            // otherwise close it, will not run.
            e.printStackTrace();
            if (e.getErrorCode() == 88) {
                MyToast.show(this, "Limit Reached");
            } else {
                MyToast.show(this, "Something Went Wrong!");
            }
            hidePD();
        }
    }

    /**
     * Same as getFollowing but for a given cursor, calling itself once per remaining page. For
     * example, three pages take the initial call plus two recursive calls, and the flag is set in
     * the last of these.
     */
    private void getFollowingByCursor(long nextCursor) {

        Twitter twitter = createService();
        try {

            IDs followingListparent = twitter.getFriendsIDs(nextCursor);
            long followingList[] = followingListparent.getIDs();
            for (long temp : followingList) {
                MyLog.e("Name:", String.valueOf(temp));
                mapA.put(temp, temp);
            }

            if (!String.valueOf(followingListparent.getNextCursor()).equals("0")) {
                getFollowingByCursor(followingListparent.getNextCursor());
            } else {
                isFollowingLoaded = true;
            }


        } catch (TwitterException e) {
            e.printStackTrace();
            if (e.getErrorCode() == 88) {
                MyToast.show(this, "Limit Reached");
            } else {
                MyToast.show(this, "Something Went Wrong!");
            }
            hidePD();
        }
    }

    /**
     * Collects the non-space characters between the first '[' found at index 1 or later and the
     * next ']'. For example, "x[1, 2]" gives "1,2". The scan starts at index 1, so a bracket at
     * index 0 is never seen, and a string with no '[' after that point gives "".
     */
    private String removeBracesFromString(String idsCached) {
        String temp = "";
        Boolean st = false;
        for (int i = 1; i < idsCached.length(); i++) {
            char t = idsCached.charAt(i);
            if (t == ']') {
                st = false;
                break;
            } else if (t == '[') {
                st = true;
                continue;
            }
            if (st) {
                if (t != ' ') {
                    temp = temp + t;
                }
            }

        }
        return temp;
    }

    /**
     * Follower side of the load, run from FollowedBy_Async. It pages through follower IDs into
     * mapB in the same way as getFollowing and sets isFollowedByLoaded only after the last page.
     */
    private void getFollowedBy() {

        Twitter twitter = createService();
        try {

            IDs followersListparent = twitter.getFollowersIDs(-1);
            long followersList[] = followersListparent.getIDs();
            for (long temp : followersList) {
                MyLog.e("Follower:", String.valueOf(temp));
                mapB.put(temp, temp);

            }

            if (!String.valueOf(followersListparent.getNextCursor()).equals("0")) {
                getFollowedByCursor(followersListparent.getNextCursor());
            } else {
                isFollowedByLoaded = true;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
            if (e.getErrorCode() == 88) {
                MyToast.show(this, "Limit Reached");
            } else {
                MyToast.show(this, "Something Went Wrong!");
            }
            hidePD();
        }
    }

    /**
     * Recursive follow-up pages for the followers list, ending when the next cursor is 0.
     */
    private void getFollowedByCursor(long nextCursor) {

        Twitter twitter = createService();
        try {


            IDs followersListparent = twitter.getFollowersIDs(nextCursor);
            long followersList[] = followersListparent.getIDs();
            for (long temp : followersList) {
                MyLog.e("Follower:", String.valueOf(temp));
                mapB.put(temp, temp);

            }

            if (!String.valueOf(followersListparent.getNextCursor()).equals("0")) {
                getFollowedByCursor(followersListparent.getNextCursor());
            } else {
                isFollowedByLoaded = true;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
            if (e.getErrorCode() == 88) {
                MyToast.show(this, "Limit Reached");
            } else {
                MyToast.show(this, "Something Went Wrong!");
            }
            hidePD();
        }
    }

    /**
     * Called on the main thread from both loaders' onPostExecute, so the flag check and reset
     * cannot interleave between them.
     */
    private void populateData() {
        if (isFollowedByLoaded && isFollowingLoaded) {
            // Both loaders' onPostExecute can find both flags set: only the first one populates.
            isFollowingLoaded = false;
            // Non-followers are friends minus the friends who also follow back. Example: mapA
            // {1,2,3}, mapB {2,5} gives retained {2}, and retained_copy becomes {1,3}, so the
            // summary row reads "2 Non Followers Found".
            Set<Long> retained_copy = new HashSet<Long>(mapA.keySet());
            Set<Long> retained = new HashSet<Long>(mapA.keySet());
            retained.retainAll(mapB.keySet());
            retained_copy.removeAll(retained);
            MyLog.e("Non Followers Size", String.valueOf(retained_copy.size()));
            MyLog.e("Total No of Followers are", String.valueOf(retained_copy.size()));
            addCount(String.valueOf(retained_copy.size()));
            Populate_Async p = new Populate_Async();
            if (!retained_copy.isEmpty()) { // a lookup of no ids fails: there is no one to list
                p.execute();
            }
        }
    }


    /**
     * Unfollows in the background. The row has already been hidden by the click handler; on any
     * exception, the toast and the row's restored visibility are posted back to the main thread
     * through the row view.
     */
    private void unFollowUserType2(User user, View v) {
        Twitter twitter = createService();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.destroyFriendship(user.getScreenName());

                } catch (Exception e) {
                    e.printStackTrace();
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Limit Reached", Toast.LENGTH_SHORT).show();
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking variant: it calls destroyFriendship on the calling thread and, on failure, shows a
     * toast and adds the user's row again with addUser, which touches views.
     */
    private void unFollowUser(User user) {
        Twitter twitter = createService();
        try {
            twitter.destroyFriendship(user.getScreenName());

        } catch (TwitterException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Limit Reached", Toast.LENGTH_SHORT).show();
            addUser(user);
        }
    }

    /**
     * Builds a new client on each call from the consumer key pair and the stored access token and
     * secret, so a token saved after login takes effect on the next call without any cached state.
     */
    public Twitter createService() {
        //setup
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        //get stored access token properties
        String access_token = MyPreferences.getAccessToken();
        String access_token_secret = MyPreferences.getSecretAccessToken();
        //create access token from oauth
        AccessToken accessToken = new AccessToken(access_token, access_token_secret);
        //create twitter instance
        Twitter twitter = new TwitterFactory(cb.build()).getInstance(accessToken);
        return twitter;
    }


    /**
     * Creates and shows a non-cancellable dialog only when none exists, so overlapping tasks share
     * one dialog.
     */
    private void showPD() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * Nulls the field after dismissing, so the next showPD, such as the one in
     * Populate_Async.onPreExecute, creates a new dialog.
     */
    private void hidePD() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Adds the summary row at the top of the list and hides the empty-list text. The count also
     * goes into that hidden text.
     */
    public void addCount(String countText) {

        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.parentPatientList);
        View view = li.inflate(R.layout.total_list_child, null);
        TextView pName = (TextView) view.findViewById(R.id.text1);
        TextView pVisit = (TextView) view.findViewById(R.id.text2);
        // The font is loaded from assets on each call.
        Typeface font_light = Typeface.createFromAsset(getAssets(), "fonts/light.otf");
        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);
        pName.setText(countText + " Non Followers Found");
        _noUsersText.setText(countText + " Non Followers Found");
        ll.addView(view);
        hideText();

    }

    /**
     * Adds one row for a user: name, screen name and profile picture, plus an unfollow button
     * wired to that user and row.
     */
    public void addUser(final User user) {

        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.parentPatientList);
        final View view = li.inflate(R.layout.follower_list_child, null);
        TextView pName = (TextView) view.findViewById(R.id.text1);
        TextView pVisit = (TextView) view.findViewById(R.id.text2);
        ImageView user_photo = (ImageView) view.findViewById(R.id.patient_picture);
        ImageView _unfollowButton = (ImageView) view.findViewById(R.id.unfollow);
        Typeface font_light = Typeface.createFromAsset(getAssets(), "fonts/light.otf");
        final String name = user.getName();
        String pic_url = user.getProfileImageURL();
        final String user_name = user.getScreenName();

        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);
        pName.setText(name);
        pVisit.setText(user_name);
        // The profile image is loaded asynchronously, resized to 100x100, with a placeholder shown
        // until it arrives.
        Picasso.with(getApplicationContext()).load(pic_url)
                .resize(100, 100).placeholder(R.drawable.ic_placeholder).into(user_photo);
        // Hides the row before the request finishes; unFollowUserType2 makes it visible again if
        // the request fails.
        _unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Unfollowed " + user_name, Toast.LENGTH_SHORT).show();
                view.setVisibility(View.GONE);
                unFollowUserType2(user, view);
            }
        });


        ll.addView(view);
        hideText();

    }

    /**
     * Empties the list container and shows the empty-list text until addCount or addUser hides it.
     */
    public void removeAllChild() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.parentPatientList);
        ll.removeAllViews();
        showText();


    }

    /**
     * Loads the friend IDs in doInBackground; the result string is not used.
     */
    private class Following_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            getFollowing();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the loader that finishes second sees both flags set, and that loader closes the
            // dialog and builds the list.
            if (isFollowedByLoaded && isFollowingLoaded) {
                hidePD();

                populateData();
            }
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Loads the follower IDs; its completion logic mirrors Following_Async.
     */
    private class FollowedBy_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            getFollowedBy();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFollowedByLoaded && isFollowingLoaded) {
                hidePD();
                populateData();
            }
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Computes the non-follower set again from the maps, looks up their user profiles and adds a
     * row for each one returned.
     */
    private class Populate_Async extends AsyncTask<String, Void, ResponseList<User>> {

        @Override
        protected ResponseList<User> doInBackground(String... params) {

            // Same set difference as in populateData, recomputed here because the set is not
            // passed to the task.
            Set<Long> retained_copy = new HashSet<Long>(mapA.keySet());
            Set<Long> retained = new HashSet<Long>(mapA.keySet());
            retained.retainAll(mapB.keySet());
            retained_copy.removeAll(retained);
            MyLog.e("Non Followers Size", String.valueOf(retained_copy.size()));
            MyLog.e("Total No of Followers are", String.valueOf(retained_copy.size()));
            // Uses TwitterInit's client factory rather than this activity's createService.
            Twitter twitter = TwitterInit.createService(getApplicationContext());
            ResponseList<User> users = null;
            // Look up at most 91 non followers
            long[] l = new long[91];
            // Copies IDs into the array in HashSet iteration order, stopping once i reaches 91.
            // For example, 120 non-followers put the first 91 in iteration order into the array,
            // and the rest are not looked up.
            int i = 0;
            for (long temp : retained_copy) {

                l[i] = temp;
                i++;
                if (i > 90) {
                    break;
                }

            }


            try {
                users = twitter.lookupUsers(l);
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return users;


        }

        /**
         * A null result means lookupUsers threw; it is reported with a generic toast instead of
         * rows.
         */
        @Override
        protected void onPostExecute(final ResponseList<User> result) {
            hidePD();
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    User u = result.get(i);
                    addUser(u);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles toolbar and menu items; each case falls through to the superclass call after its own
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuShare:
                actionShareUs();
                break;
            case R.id.menuRateUs:
                actionRateUs();
                break;
            case R.id.instagram:
                actionInstagram();

                break;
            // Logout overwrites the stored access token, opens the login screen and finishes this
            // activity so back does not return here.
            case R.id.menuLogout:
                clearPrefs();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void clearPrefs() {
        MyPreferences.setAccessToken("");
    }

    /**
     * Opens this app's store page through a market: URI.
     */
    private void actionRateUs() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Shares a plain-text store link built from the package name, with the app name as subject.
     */
    private void actionShareUs() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(intent);
    }

    private void actionInstagram() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://goo.gl/zYIe4H"));
        startActivity(intent);
    }

    /**
     * After a one-second delay, shows the spinner and sends message 0 to the handler, which does
     * the reload.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * With no fragment back-stack entries, the exit interstitial is tried first; the normal back
     * action runs only when show returns false.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager()
                .getBackStackEntryCount() > 0
                || !showInterstitial()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns whether the exit ad was shown; this activity is passed to setFinishOnExit.
     */
    private boolean showInterstitial() {
        return InterstitialBuilder.create()
                .setAdId(AdId.EXIT)
                .setFinishOnExit(this)
                .show(this);
    }

    /**
     * Dismisses a dialog that is still visible but leaves the field set, unlike hidePD.
     */
    private void dismissProgressDialog() {
        // Close progress dialog
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Closes any visible progress dialog before teardown, since a dialog still showing when its
     * activity is destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
