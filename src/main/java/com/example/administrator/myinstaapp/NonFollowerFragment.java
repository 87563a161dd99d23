/*
 * Lists the Twitter accounts the signed-in user follows that do not follow back, with a count row
 * and a per-row unfollow button, plus swipe-to-refresh, banner and interstitial ads, and an
 * analytics screen hit. onCreateView starts two loaders: Following_Async fills mapA and
 * FollowedBy_Async fills mapB, each paging through ID cursors on a worker thread and setting its
 * loaded flag only after the last page. When both flags are set, populateData computes the
 * difference and starts Populate_Async, which looks up the users and appends a row for each. A
 * refresh clears the rows, maps and flags, then restarts both loaders. One progress dialog is
 * shared by every task.
 */
package com.example.administrator.myinstaapp;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.example.administrator.myinstaapp.Pojo.FollowUserDataType;
import com.example.administrator.myinstaapp.Pojo.Picture;
import com.example.administrator.myinstaapp.Services.TwitterInit;
import com.example.administrator.myinstaapp.utils.MyLog;
import com.example.administrator.myinstaapp.utils.MyPreferences;
import com.example.administrator.myinstaapp.utils.MyToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class NonFollowerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static String ARG_TEXT = "here";
    View view;
    private SwipeRefreshLayout swipeView;
    boolean refreshToggle = true;
    /**
     * Set by addCount so that populateData adds the count row at most once per load; the refresh
     * handler resets it before clearing the list.
     */
    boolean countAdded = false;
    List<Picture> mPictures;
    String mAuthToken;
    private AdView mAdView;
    private String mQuery;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    EditText mText;
    ImageView _logoutButton;
    Button _unfollowAllButton;
    Button _cancelUnfollowButton;
    TextView _noUsersText;
    /**
     * Kept alongside selected_views; the cancel button and clearMaps empty both lists together.
     */
    private ArrayList<String> selected_ids = new ArrayList<>();
    private ArrayList<View> selected_views = new ArrayList<>();
    private Tracker mTracker;
    private ProgressDialog mProgressDialog;
    private MyPreferences mPrefs;
    /*For Following Data*/
    Boolean isFollowingLoaded = false;
    Boolean isFollowedByLoaded = false;
    /**
     * Account IDs the user follows, stored as key and value and used as a set. It is a
     * ConcurrentHashMap because a worker thread fills it while other tasks and the main thread
     * read or clear it.
     */
    private Map<Long, Long> mapA = new ConcurrentHashMap<>();
    /**
     * Follower IDs, filled the same way as mapA by the follower loader.
     */
    private Map<Long, Long> mapB = new ConcurrentHashMap<>();
    private Map<String, FollowUserDataType> mapC = new HashMap<>();
    /*For Interstitial Ad*/
    InterstitialAd mInterstitialAd;
    /* on Refresh Handler */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The empty-state text is shown first; addCount and addUser hide it again as soon as
            // rows arrive.
            showText();
            _noUsersText.setText("No Users who do not follow you ");
            if (refreshToggle) {
                refreshToggle = false;
                countAdded = false;
                // Rows and maps are cleared before the new loaders start, so IDs from the previous
                // load are not mixed in. Resetting the flags also stops populateData from firing
                // before both new loads finish.
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            } else {
                refreshToggle = true;
                countAdded = false;
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            }
            // Shows the toast and stops the spinner one second later, whether or not the reload
            // has finished.
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity().getApplicationContext(), "Refreshed", Toast.LENGTH_SHORT).show();
                    swipeView.setRefreshing(false);
                }
            }, 1000);
        }
    };

    /**
     * The arguments bundle is kept by the framework when it recreates the fragment, which a
     * constructor parameter would not be.
     */
    public static NonFollowerFragment newInstance(String text) {

        NonFollowerFragment f = new NonFollowerFragment();
        Bundle b = new Bundle();
        b.putString(ARG_TEXT, text);

        f.setArguments(b);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is held in the view field; addCount, addUser and removeAllChild look up the
        // list container through it later.
        view = inflater.inflate(R.layout.fragment_nonfollower, container, false);
        mPrefs = MyPreferences.getInstance(getActivity().getApplicationContext());
        AppBrain.init(getActivity());
        mAuthToken = getActivity().getIntent().getStringExtra("AUTH_TOKEN");
        _unfollowAllButton = (Button) view.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = (Button) view.findViewById(R.id.btn_cancel);
        _noUsersText = (TextView) view.findViewById(R.id.no_users_test);
        // This only swaps the mass-unfollow bar for the ad bar; it sends no unfollow request.
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout mass_l = (LinearLayout) view.findViewById(R.id.mass_unfollow_layout);
                LinearLayout ad_l = (LinearLayout) view.findViewById(R.id.ad_layout);
                mass_l.setVisibility(View.INVISIBLE);
                ad_l.setVisibility(View.VISIBLE);
            }
        });
        // Restores a white background on each selected row and empties both selection lists before
        // swapping the bars back.
        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < selected_views.size(); i++) {
                    selected_views.get(i).setBackgroundColor(Color.WHITE);
                }
                selected_views.clear();
                selected_ids.clear();
                LinearLayout mass_l = (LinearLayout) view.findViewById(R.id.mass_unfollow_layout);
                LinearLayout ad_l = (LinearLayout) view.findViewById(R.id.ad_layout);
                mass_l.setVisibility(View.INVISIBLE);
                ad_l.setVisibility(View.VISIBLE);
            }
        });

        //----------For swipe----------
        swipeSettings();

        // ---- Google Analytics ---//
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Twitter Users Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set("Twitter UsersPage", "Twitter Users Page")
                .build());

        mAdView = (AdView) view.findViewById(R.id.adView);
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));

        //----for ADS----
        if (!mPrefs.getIsAdsDisabled()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A")
                    .build();
            mAdView.loadAd(adRequest);
        }
        //----for ADS END ----
        Twitter twitter = createService();
        // The activity is captured here on the main thread so the background runnable does not
        // call getActivity() later. verifyCredentials does network I/O, so it runs on AsyncTask's
        // executor; any TwitterException opens MainActivity.
        final Activity activity = getActivity();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.verifyCredentials();
                } catch (TwitterException e1) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                }
            }
        });


        // Both loaders call showPD in onPreExecute, but showPD creates a dialog only when none
        // exists, so just one is shown. With AsyncTask's default serial executor, the credential
        // check, the following load and the follower load run one after another.
        Following_Async f1 = new Following_Async();
        f1.execute();

        FollowedBy_Async f2 = new FollowedBy_Async();
        f2.execute();

        return view;
    }

    //----For Swipe----
    public void showText() {
        _noUsersText.setVisibility(View.VISIBLE);
    }

    public void hideText() {
        _noUsersText.setVisibility(View.GONE);
    }

    /**
     * Resets both loaded flags so that neither loader's onPostExecute populates until the new load
     * completes. It also drops the current selection; mapC is only ever cleared.
     */
    public void clearMaps() {
        mapA.clear();//-----map A---- for Following Data
        mapB.clear();//-----map B---- for Follower Data
        mapC.clear();//-----map C----
        isFollowedByLoaded = false;
        isFollowingLoaded = false;
        selected_views.clear();
        selected_ids.clear();

    }

    private void swipeSettings() {
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE,
                Color.RED, Color.CYAN);
        // A pull of only 20 dips is enough to start a refresh.
        swipeView.setDistanceToTriggerSync(20);// in dips
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Runs on the Following_Async worker thread. Cursor -1 requests the first page, and each
     * returned ID goes into mapA. A nonzero next cursor leads into getFollowingByCursor, which
     * keeps fetching until the cursor is 0.
     */
    private void getFollowing() {
        Twitter twitter = createService();
        try {
            IDs followingListparent = twitter.getFriendsIDs(-1);
            long[] followingList = followingListparent.getIDs();
            for (long temp : followingList) {
                mapA.put(temp, temp);
            }
            // Comparing the string form with "0" is the same as testing nextCursor != 0. For
            // example, a next cursor of 1234 triggers another request, while 0 marks the list as
            // complete.
            if (!String.valueOf(followingListparent.getNextCursor()).equals("0")) {
                getFollowingByCursor(followingListparent.getNextCursor());
            } else {
                isFollowingLoaded = true;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
            // The code treats error 88 as a rate limit and any other code as a generic failure. An
            // exception thrown while showing the toast from this worker thread is swallowed, so
            // control still reaches hidePD.
            if (e.getErrorCode() == 88) {
                try {
                    MyToast.show(getActivity(), "Limit Reached");
                } catch (Exception e1) {

                }
            } else {
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                } catch (Exception e1) {

                }
            }
            // The flag stays false after a failure, so onPostExecute will not populate; the dialog
            // is dismissed here instead.
            hidePD();
        }
    }

    /**
     * Fetches one page per call and calls itself for the next cursor, so the recursion depth
     * equals the number of remaining pages. Already stored IDs stay in mapA if a later page fails.
     */
    private void getFollowingByCursor(long nextCursor) {
        Twitter twitter = createService();
        try {
            IDs followingListparent = twitter.getFriendsIDs(nextCursor);
            long[] followingList = followingListparent.getIDs();
            for (long temp : followingList) {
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
                try {
                    MyToast.show(getActivity(), "Limit Reached");
                } catch (Exception e1) {

                }
            } else {
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                } catch (Exception e1) {

                }
            }
            hidePD();
        }
    }

    // Collects the characters between '[' and ']' (after the first character), skipping spaces
    private String removeBracesFromString(String idsCached) {
        String temp = "";
        Boolean st = false;
        for (int i = 1; i < idsCached.length(); i++) {
            char t = idsCached.charAt(i);
            if (t == ']') {
                st = false;
                break;
            }
            if (t == '[') {
                st = true;
            } else if (st && t != ' ') {
                temp = temp + t;
            }
        }
        return temp;
    }

    /**
     * The follower counterpart of getFollowing. It fills mapB and sets isFollowedByLoaded, with
     * the same paging and error handling.
     */
    private void getFollowedBy() {
        Twitter twitter = createService();
        try {
            IDs followersListparent = twitter.getFollowersIDs(-1);
            long[] followersList = followersListparent.getIDs();
            for (long temp : followersList) {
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
                try {
                    MyToast.show(getActivity(), "Limit Reached");
                } catch (Exception e1) {

                }
            } else {
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                } catch (Exception e1) {

                }
            }
            hidePD();
        }
    }

    /**
     * Pages through followers recursively like getFollowingByCursor, and also logs each follower
     * ID on these later pages.
     */
    private void getFollowedByCursor(long nextCursor) {
        Twitter twitter = createService();
        try {
            IDs followersListparent = twitter.getFollowersIDs(nextCursor);
            long[] followersList = followersListparent.getIDs();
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
                try {
                    MyToast.show(getActivity(), "Limit Reached");
                } catch (Exception e1) {

                }
            } else {
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                } catch (Exception e1) {

                }
            }
            hidePD();
        }
    }

    /**
     * Called from both loaders' onPostExecute on the main thread. The non-followers are mapA minus
     * (mapA ∩ mapB). For example, mapA {1,2,3} and mapB {2,4} give retained {2} and retained_copy
     * {1,3}, so the count row reads "2 Non Followers Found".
     */
    private void populateData() {
        if (isFollowedByLoaded && isFollowingLoaded) {
            // Both loaders' onPostExecute can find both flags set: only the first one populates.
            isFollowingLoaded = false;
            Set<Long> retained_copy = new HashSet<Long>(mapA.keySet());
            Set<Long> retained = new HashSet<Long>(mapA.keySet());
            retained.retainAll(mapB.keySet());
            retained_copy.removeAll(retained);

            // Both log lines print the size of the same difference set.
            MyLog.e("Non Followers Size", String.valueOf(retained_copy.size()));
            MyLog.e("Total No of Followers are", String.valueOf(retained_copy.size()));
            if (!countAdded)
                addCount(String.valueOf(retained_copy.size()));

            // Populate_Async does not receive this set; it computes the difference again from mapA
            // and mapB.
            Populate_Async p = new Populate_Async();
            if (!retained_copy.isEmpty()) // a lookup of no ids fails: there is no one to list
                p.execute();
        }

    }

    /**
     * Checks whether an interstitial is due before unfollowing. The request goes by screen name on
     * AsyncTask's executor, and any exception shows "Limit Reached". The row was already hidden by
     * the click handler, and this method does not restore it.
     */
    private void unFollowUserType2(User user, View v) {
        if (!mPrefs.getIsAdsDisabled())
            adRefresh();

        Twitter twitter = createService();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.destroyFriendship(user.getScreenName());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        MyToast.show(getActivity(), "Limit Reached");
                    } catch (Exception e1) {

                    }
                }
            }
        });
    }

    /**
     * On failure the user's row is added back to the list with addUser.
     */
    private void unFollowUser(User user) {
        // Calls destroyFriendship on the calling thread, which does network I/O, so it must be
        // invoked off the main thread.
        Twitter twitter = createService();
        try {
            twitter.destroyFriendship(user.getScreenName());
        } catch (TwitterException e) {
            e.printStackTrace();
            try {
                Toast.makeText(getActivity().getApplicationContext(), "Limit Reached", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {

            }
            addUser(user);
        }
    }

    /**
     * Builds a new twitter4j client on every call from the consumer key and secret plus the access
     * token pair stored in MyPreferences. Each page fetch and each unfollow therefore gets its own
     * instance.
     */
    public Twitter createService() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");

        AccessToken accessToken = new AccessToken(MyPreferences.getAccessToken(), MyPreferences.getSecretAccessToken());
        Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
        return twitter;
    }

    /**
     * A dialog is created only when none is held, so overlapping tasks share one. It cannot be
     * cancelled by back or outside touch, so it stays until hidePD runs.
     */
    private void showPD() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * Nulling the field after dismissing lets the next showPD create a fresh dialog.
     */
    private void hidePD() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    //----ASYNC TASK For Two Types of Data----
    private class Following_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            getFollowing();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after getFollowing returns. It populates only if the
            // follower load has also completed.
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

    private class FollowedBy_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            getFollowedBy();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Same check as Following_Async: whichever loader's completion finds both flags set
            // triggers populateData.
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
    }//end of async task

    private class Populate_Async extends AsyncTask<String, Void, ResponseList<User>> {

        @Override
        protected ResponseList<User> doInBackground(String... params) {
            // Recomputes the non-follower set on the worker thread from the current maps.
            Set<Long> retained_copy = new HashSet<Long>(mapA.keySet());
            Set<Long> retained = new HashSet<Long>(mapA.keySet());
            retained.retainAll(mapB.keySet());
            retained_copy.removeAll(retained);

            MyLog.e("Non Followers Size", String.valueOf(retained_copy.size()));
            MyLog.e("Total No of Followers are", String.valueOf(retained_copy.size()));
            // This client comes from TwitterInit with the application context, not from this
            // class's createService.
            Twitter twitter =  TwitterInit.createService(getActivity().getApplicationContext());
            // At most 91 IDs are sent, taken in HashSet iteration order. The loop breaks once i
            // exceeds 90, that is after the 91st ID, so 150 non-followers yield only 91 rows.
            long[] l = new long[91];

            int i = 0;
            for (long temp : retained_copy) {
                l[i] = temp;
                i++;
                if (i > 90) {
                    break;
                }
            }
            ResponseList<User> users = null;
            try {
                // A TwitterException leaves users null, which onPostExecute reports with a toast.
                users = twitter.lookupUsers(l);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return users;
        }

        @Override
        protected void onPostExecute(ResponseList<User> result) {
            // The dialog is hidden first, so it closes on both outcomes. On success a row is
            // appended for each returned user in response order.
            hidePD();
            if (result != null)
                for (int i = 0; i < result.size(); i++) {
                    User u = result.get(i);
                    addUser(u);
                }
            else {
                Toast.makeText(getActivity().getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }//end of async task
    //----ASYNC TASK FOR Two Types of Data----

    /*Adding Views to the list*/
    public void addCount(String t1) {
        // The flag is set before any view work. The same text fills the count row and the
        // empty-state label, and the label is then hidden because the count row replaces it.
        countAdded = true;
        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);
        View view1 = li.inflate(R.layout.total_list_child, null);
        TextView pName = (TextView) view1.findViewById(R.id.text1);
        TextView pVisit = (TextView) view1.findViewById(R.id.text2);
        // The font is loaded from assets on every call.
        Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/light.otf");
        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);
        pName.setText(t1 + " Non Followers Found");
        _noUsersText.setText(t1 + " Non Followers Found");
        ll.addView(view1);
        hideText();
    }

    /**
     * Appends one user row to the list container: display name, screen name, and a profile picture
     * loaded by Picasso at 100x100 with a placeholder. Also used by unFollowUser to put a row back
     * after a failed unfollow.
     */
    public void addUser(User user) {
        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);
        View view1 = li.inflate(R.layout.follower_list_child, null);
        TextView pName = (TextView) view1.findViewById(R.id.text1);
        TextView pVisit = (TextView) view1.findViewById(R.id.text2);
        ImageView user_photo = (ImageView) view1.findViewById(R.id.patient_picture);
        ImageView _unfollowButton = (ImageView) view1.findViewById(R.id.unfollow);
        Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/light.otf");
        final String name = user.getName();
        final String pic_url = user.getProfileImageURL();
        final String user_name = user.getScreenName();
        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);
        pName.setText(name);
        pVisit.setText(user_name);
        Picasso.with(getActivity().getApplicationContext())
                .load(pic_url)
                .resize(100, 100)
                .placeholder(R.drawable.ic_placeholder)
                .into(user_photo);
        _unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is hidden before the request is sent, so it disappears immediately even
                // if the unfollow fails.
                view1.setVisibility(View.GONE);
                unFollowUserType2(user, view1);
            }
        });
        ll.addView(view1);
        hideText();
    }

    /**
     * Removes the count row and every user row, then shows the empty-state text until new rows
     * arrive.
     */
    public void removeAllChild() {
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);
        ll.removeAllViews();
        showText();
    }

    private void clearPrefs() {
        MyPreferences.setAccessToken("");

    }

    private void actionRateUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        startActivity(intent);
    }

    private void actionShareUs() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        startActivity(intent);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        /* Shows the refresh indicator and hands the reload over to the handler. */

        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner starts one second after the pull. The handler then reloads and stops
                // the spinner one second later, so each refresh shows the indicator for about one
                // second.
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /*                                      *
     * ----------------------------------
     *           INTERSTITIAL ADD
     * -----------------------------------
     *                                       */
    private void interstitialUtil() {
        // Each call creates and loads a new InterstitialAd; the listener shows it as soon as it
        // loads.
        mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BFFE52DD6BC0D56F20D32267D2E876D3").build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    // The show time is stored in epoch seconds, the unit adRefresh compares
                    // against.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    MyPreferences.setLastAdTime(ts);
                    mInterstitialAd.show();
                }
            }
        });
    }

    private void adRefresh() {
        /***For Ads****/
        Long tsLong = System.currentTimeMillis() / 1000;
        // The stored last ad time must be a decimal string of epoch seconds; parseLong throws
        // otherwise.
        Long last_ad_time = Long.parseLong(MyPreferences.getLastAdTime());
        // The default gap is 30 seconds. A numeric AppBrain setting "ad_frequency_seconds"
        // replaces it, and a missing or non-numeric value keeps 30.
        int temp = 30;
        try {
            String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
            temp = Integer.parseInt(refresh_time);
        } catch (Exception e) {
        }
        MyLog.e("temp", String.valueOf(temp));
        last_ad_time = last_ad_time + temp;
        // A new interstitial is requested only when now is strictly after the last ad time plus
        // the gap. For example, with a last time of 1000 and a gap of 30, compareTo returns 0 at
        // 1030 (no ad) and 1 at 1031 (ad requested).
        int retval = tsLong.compareTo(last_ad_time);
        if (retval > 0) {
            interstitialUtil();
        }
    }


}
