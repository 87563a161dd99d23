/*
 * Lists the Twitter followers whom the signed-in user does not follow back, and lets the user
 * follow each one from its row. Two AsyncTasks page through the friend and follower ID lists into
 * two concurrent maps and each sets its own loaded flag. When a task finishes and finds both flags
 * set, it calls populateData, which takes the set difference, adds a count header and starts a
 * third task that looks up the profiles and inflates one row per user. A swipe-to-refresh goes
 * through a Handler that clears the list, maps and flags and restarts both loaders. Follow taps
 * may show an interstitial ad, spaced out by a stored timestamp.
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

public class FanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Tracker mTracker;
    /**
     * Bundle key for the text passed to newInstance.
     */
    private static String ARG_TEXT = "here";
    EditText mText;

    Button _unfollowAllButton , _cancelUnfollowButton;
    TextView _noUsersText;
    View view;

    private SwipeRefreshLayout swipeView;
    /**
     * Flipped on each refresh; both branches of the handler do the same reload, so only the flag's
     * value differs.
     */
    boolean refreshToggle = true;
    String mAuthToken;
    List<Picture> mPictures;
    /**
     * Set by addCount and reset before each reload, so populateData adds the count header at most
     * once per load cycle.
     */
    boolean countAdded = false;
    ImageView _logoutButton;

    /**
     * Selection state for the mass-unfollow bar; the cancel button and clearMaps empty both lists
     * together, so indexes in the two stay paired.
     */
    private ArrayList<String> selected_ids= new ArrayList<String>();
    private ArrayList<View> selected_views= new ArrayList<View>();

    Boolean  isFollowingLoaded = false;
    Boolean  isFollowedByLoaded = false;

    /**
     * IDs the user follows (mapA) and IDs following the user (mapB), each stored as key and value.
     * They are filled on background threads and read on the main thread, which is why they are
     * concurrent maps.
     */
    private Map<Long,Long>mapA =new ConcurrentHashMap<Long,Long>();
    private Map<Long,Long>mapB =new ConcurrentHashMap<Long,Long>();
    /**
     * Only ever cleared in this class, by clearMaps.
     */
    private Map<String,FollowUserDataType>mapC =new HashMap<String, FollowUserDataType>();

    private ProgressDialog mProgressDialog;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;

    private String mQuery;
    private View viewMass;
    private View  viewAd;

    private MyPreferences mPrefs;
    private AdView mAdView;

    InterstitialAd mInterstitialAd;

    /**
     * Builds the fragment with the given text stored in its arguments under ARG_TEXT.
     */
    public static FanFragment newInstance(String text) {
        FanFragment f = new FanFragment();
        Bundle b = new Bundle();
        b.putString(ARG_TEXT, text);
        f.setArguments(b);
        return f;
    }

    /**
     * Receives the message that onRefresh sends. It resets the list, maps and flags, then starts
     * both loaders again. It also schedules a "Refreshed" toast and stops the spinner one second
     * later.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showText();
            _noUsersText.setText("No Users who do not follow you ");
            if(refreshToggle) {
                refreshToggle=false;
                countAdded = false;
                // The list must be emptied and the maps cleared before the loaders start, or old
                // rows and IDs would mix with the new results.
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            }else{
                refreshToggle=true;
                countAdded = false;
                removeAllChild();
                clearMaps();
                Following_Async f1 = new Following_Async();
                f1.execute();
                FollowedBy_Async f2 = new FollowedBy_Async();
                f2.execute();
            }

            // The spinner stops after a fixed one second, not when the loaders finish.
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity().getApplicationContext(),"Refreshed",Toast.LENGTH_SHORT).show();
                    swipeView.setRefreshing(false);
                }
            }, 1000);

        };
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         // Kept in a field because later methods look up the list container and layouts through
         // it.
         view = inflater.inflate(R.layout.fragment_fan,container,false);



        mPrefs = MyPreferences.getInstance(getActivity().getApplicationContext());
        AppBrain.init(getActivity());

        // Read from the hosting activity's intent.
        mAuthToken = getActivity().getIntent().getStringExtra("AUTH_TOKEN");

        _unfollowAllButton = (Button) view.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = (Button) view.findViewById(R.id.btn_cancel);
        _noUsersText = (TextView) view.findViewById(R.id.no_users_test);

        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the mass-unfollow bar and shows the ad area in its place.
                LinearLayout mass_l = (LinearLayout) view.findViewById(R.id.mass_unfollow_layout);
                LinearLayout ad_l = (LinearLayout) view.findViewById(R.id.ad_layout);
                mass_l.setVisibility(View.INVISIBLE);
                ad_l.setVisibility(View.VISIBLE);
            }
        });

        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the highlight on each selected row before the selection lists are
                // dropped.
                for(int i=0;i<selected_views.size();i++) {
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

        swipeSettings();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Twitter Users Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Send screen view with additional dimensions.

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set("Twitter UsersPage", "Twitter Users Page")
                .build());



        mAdView = (AdView) view.findViewById(R.id.adView);
        MobileAds.initialize(getActivity().getApplicationContext(),
                getResources().getString(R.string.banner_ad_unit_id));
        // The banner is requested only when ads have not been turned off in preferences.
        if(!mPrefs.getIsAdsDisabled()) {
            AdRequest adRequest = new AdRequest.Builder().
                    addTestDevice("601AD9DDB3705FB49017290EAE8E3E6A").
                    build();
            mAdView.loadAd(adRequest);
        }
        Twitter twitter=createService();
        final Activity activity = getActivity();
        // verifyCredentials is a network call, so it runs off the main thread. If it throws, the
        // stored tokens are taken as invalid and MainActivity is opened. The activity is captured
        // first because getActivity may return null once the fragment detaches.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    twitter.verifyCredentials();
                }catch (TwitterException e){
                    Intent intent1 = new Intent(activity,MainActivity.class);
                    activity.startActivity(intent1);
                }
            }
        });

        // Both loaders start right away. Each shows the shared progress dialog in onPreExecute.
        Following_Async f1 = new Following_Async();
        f1.execute();

        FollowedBy_Async f2 = new FollowedBy_Async();
        f2.execute();

        return view;
    }

    public void showText(){
        _noUsersText.setVisibility(View.VISIBLE);
    }

    public void hideText(){
        _noUsersText.setVisibility(View.GONE);
    }

    /**
     * Resets all per-load state. Both loaded flags go back to false, so a loader that finishes
     * later cannot populate from half-filled maps.
     */
    public void clearMaps(){
        mapA.clear();
        mapB.clear();
        mapC.clear();
        isFollowedByLoaded = false;
        isFollowingLoaded  = false;
        selected_views.clear();
        selected_ids.clear();
    }

    private void swipeSettings() {
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        swipeView.setDistanceToTriggerSync(20);// in dips
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);// LARGE also can be used
    }

    /**
     * Nulls the field after dismissing, so the next showPD creates and shows a fresh dialog.
     */
    private void hidePD(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog=null;
        }
    }

    /**
     * Runs on a background thread and fills mapA with every friend ID. Cursor -1 asks for the
     * first page, and a next cursor of 0 marks the last page; any other value is followed through
     * getFollowingByCursor. isFollowingLoaded is set only after the last page arrives.
     */
    private void getFollowing(){

        Twitter twitter =createService();
        try{
            IDs followingListparent=twitter.getFriendsIDs(-1);

            long[] followingList=followingListparent.getIDs();

            for(long temp:followingList){
                MyLog.e("Name:",String.valueOf(temp));
                mapA.put(temp,temp);
            }

            if(!String.valueOf(followingListparent.getNextCursor()).equals("0")){
                getFollowingByCursor(followingListparent.getNextCursor());
            }else{
                isFollowingLoaded = true;
            }

        }catch (TwitterException e){
            e.printStackTrace();
            if(e.getErrorCode()  == 88){
                try{
                    MyToast.show(getActivity(), "Limit Reached");

                }catch (Exception e1){}
            }else{
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                }catch(Exception e1){}
            }
           hidePD();
        }catch (Exception e){}

    }

    /**
     * Same as getFollowing, but starts from the given cursor and calls itself once per further
     * page. It recurses until a page reports cursor 0.
     */
    private void getFollowingByCursor(long nextCursor) {

        Twitter twitter =createService();
        try{
            IDs followingListparent=twitter.getFriendsIDs(nextCursor);

            long[] followingList=followingListparent.getIDs();

            for(long temp:followingList){
                MyLog.e("Name:",String.valueOf(temp));
                mapA.put(temp,temp);
            }

            if(!String.valueOf(followingListparent.getNextCursor()).equals("0")){
                getFollowingByCursor(followingListparent.getNextCursor());
            }else{
                isFollowingLoaded = true;
            }

        }catch (TwitterException e){
            e.printStackTrace();
            if(e.getErrorCode()  == 88){
                try{
                    MyToast.show(getActivity(), "Limit Reached");

                }catch (Exception e1){}
            }else{
                try {
                    MyToast.show(getActivity(), "Something Went Wrong!");
                }catch(Exception e1){}
            }
            hidePD();
        }catch (Exception e){}


    }

    /**
     * Collects the non-space characters between the first '[' and the following ']'. Scanning
     * starts at index 1, so a '[' at index 0 does not start collection. For example, "a[1, 2]"
     * gives "1,2", and a string with no '[' gives "".
     */
    private String removeBracesFromString(String idsCached) {
        String temp="";
        Boolean st=false;
        for(int i=1;i<idsCached.length();i++){
            char t=idsCached.charAt(i);
            if(t==']'){
                st=false;
                break;
            }
            else if(t=='['){
                st=true;
            }else if(st){
                if(t!=' ')
                    temp+=t;
            }
        }
        return temp;
    }

    /**
     * Mirrors getFollowing for followers, filling mapB and setting isFollowedByLoaded after the
     * last page.
     */
    private void getFollowedBy(){

        Twitter twitter =createService();
        try{
            IDs followersListparent=twitter.getFollowersIDs(-1);

            long[] followersList=followersListparent.getIDs();

            for(long temp:followersList){
                MyLog.e("Follower:",String.valueOf(temp));
                mapB.put(temp,temp);
            }

            if(!String.valueOf(followersListparent.getNextCursor()).equals("0")){
                getFollowedByCursor(followersListparent.getNextCursor());
            }else{
                isFollowedByLoaded = true;
            }

        }catch (TwitterException e){
            e.printStackTrace();
            if(e.getErrorCode() == 88){
                try{
                    MyToast.show(getActivity(), "Limit Reached");
                }catch (Exception e1){}
            }else{
                try{
                    MyToast.show(getActivity(), "Something Went Wrong!");
                }catch (Exception e1){}
            }
            hidePD();
        }catch (Exception e){}

    }

    /**
     * Follows follower cursors page by page until one reports 0, then marks followers as loaded.
     */
    private void getFollowedByCursor(long nextCursor){

        Twitter twitter =createService();
        try{
            IDs followersListparent=twitter.getFollowersIDs(nextCursor);

            long[] followersList=followersListparent.getIDs();

            for(long temp:followersList){
                MyLog.e("Follower:",String.valueOf(temp));
                mapB.put(temp,temp);
            }

            if(!String.valueOf(followersListparent.getNextCursor()).equals("0")){
                getFollowedByCursor(followersListparent.getNextCursor());
            }else{
                isFollowedByLoaded = true;
            }

        }catch (TwitterException e){
            e.printStackTrace();
            if(e.getErrorCode() == 88){
                try{
                    MyToast.show(getActivity(), "Limit Reached");


                }catch (Exception e1){}
            }else{
                try{
                    MyToast.show(getActivity(), "Something Went Wrong!");
                }catch (Exception e1){}
            }
            hidePD();
        }catch (Exception e) {
        }

    }

    /**
     * Fans are followers minus the people the user follows. For example, mapB {1,2,3} and mapA
     * {2,4} give retained {2} and retained_copy {1,3}, so the header reads "2 Fans Found".
     */
    private void populateData() {
        if(isFollowedByLoaded && isFollowingLoaded){
            // Both loaders' onPostExecute can find both flags set: only the first one populates.
            isFollowingLoaded = false;
            // Fans: followers that the user does not follow back
            Set<Long> retained_copy = new HashSet<Long>(mapB.keySet());
            Set<Long> retained = new HashSet<Long>(mapB.keySet());
            retained.retainAll(mapA.keySet());
            retained_copy.removeAll(retained);
            MyLog.e("Fan Size",String.valueOf(retained_copy.size()));
            MyLog.e("Fan are",String.valueOf(retained_copy.size()));
            if(!countAdded) {
                addCount(String.valueOf(retained_copy.size()));
            }
            Populate_Async p = new Populate_Async();
            if(!retained_copy.isEmpty()) { // a lookup of no ids fails: there is no one to list
                p.execute();
            }
        }
    }



    /**
     * Looks up profiles for the fans and adds one row per returned user. It recomputes the same
     * set difference from the maps in the background.
     */
    private class Populate_Async extends AsyncTask <String, Void, ResponseList<User>>{

        @Override
        protected ResponseList<User> doInBackground(String... params) {
            ResponseList<User> users = null;
            Set<Long> retained_copy = new HashSet<Long>(mapB.keySet());
            Set<Long> retained = new HashSet<Long>(mapB.keySet());
            retained.retainAll(mapA.keySet());
            retained_copy.removeAll(retained);
            MyLog.e("Fan Size",String.valueOf(retained_copy.size()));
            Twitter twitter=TwitterInit.createService(getActivity().getApplicationContext());
            // One lookup request is built from at most 91 IDs. The loop breaks once i passes 90,
            // that is after the 91st ID is stored.
            long[] l = new long[91];
            int i=0;

            for(long temp:retained_copy){
                l[i]=temp;
                i++;
                if(i>90){
                    break;
                }
            }

            try {
                // On failure users stays null, which onPostExecute reports with a toast.
                users= twitter.lookupUsers(l);
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return users;
        }

        @Override
        protected void onPostExecute(ResponseList<User> users) {

            // The dialog is closed whether or not the lookup succeeded.
            hidePD();
            if(users!=null){
                for(int i=0;i<users.size();i++   ){
                    User u=users.get(i);
                    addUser(u);
                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"Something went wrong!",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }
    }

    /**
     * The row has already been hidden by the tap. The follow request runs on a background thread.
     * On failure the handling is posted back to the row's view so toasts and view changes run on
     * the UI thread, and the row is shown again.
     */
    private void followUser(User user, final View v){
        Twitter twitter =createService();
        // A follow tap can bring up an interstitial, subject to the timing check in adRefresh.
        if(!mPrefs.getIsAdsDisabled()){
            adRefresh();
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    twitter.createFriendship(user.getScreenName());

                }catch (TwitterException e){
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 88 shows the limit message. Code 160 shows "Already Requested"
                            // and changes the row's button icon. Any other code prints the stack
                            // trace and also shows the limit text.
                            if(e.getErrorCode() == 88){
                                try{
                                    Toast.makeText(getActivity().getApplicationContext(), "Limit Reached",
                                            Toast.LENGTH_SHORT).show();


                                }catch (Exception e1){}
                            }else if(e.getErrorCode() == 160){

                                Toast.makeText(getActivity().getApplicationContext(), "Already Requested",
                                        Toast.LENGTH_SHORT).show();
                                ImageView ig = (ImageView) v.findViewById(R.id.unfollow);
                                ig.setBackgroundResource(R.drawable.ic_action_unfollow);

                            }else{
                                e.printStackTrace();
                                Toast.makeText(getActivity().getApplicationContext(), "Limit Reached",
                                        Toast.LENGTH_SHORT).show();
                            }
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                }catch (Exception e){}
            }
        });


    }

    /**
     * Runs destroyFriendship on the calling thread. On a Twitter error it shows a toast and puts
     * the user's row back through addUser.
     */
    private void unFollowUser(User user){
        Twitter twitter =createService();
        try{
            twitter.destroyFriendship(user.getScreenName());

        }catch (TwitterException e){
            e.printStackTrace();
            if(e.getErrorCode() == 88){
                try{
                    Toast.makeText(getActivity().getApplicationContext(), "Limit Reached",
                            Toast.LENGTH_SHORT).show();
                }catch (Exception e1){}
            }else{
                try{
                    Toast.makeText(getActivity().getApplicationContext(), "Something Went Wrong!",
                            Toast.LENGTH_SHORT).show();
                }catch (Exception e1){}
            }
            addUser(user);

        }catch (Exception e){}


    }

    /**
     * Builds a new Twitter client on each call. The consumer key and secret come from string
     * literals; the access token and secret are read from preferences at call time.
     */
    public Twitter createService()
    {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
        String access_token = mPrefs.getAccessToken();
        String access_token_secret = mPrefs.getSecretAccessToken();
        AccessToken accessToken = new AccessToken(access_token,access_token_secret);

        Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
        return twitter;
    }

    /**
     * Creates and shows a dialog only when none is held. The two loaders both call this, so the
     * second call leaves the first dialog in place. The dialog cannot be cancelled by back or
     * outside touches.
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
     * Inflates a header row that shows the fan count and puts the same text in the status text
     * view, which is then hidden. It sets countAdded so populateData does not add a second header.
     */
    public void addCount(String t1) {
        countAdded =true;
        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);

        View view1 = li.inflate(R.layout.total_list_child, null);
        TextView pName = (TextView) view1.findViewById(R.id.text1);
        TextView pVisit = (TextView) view1.findViewById(R.id.text2);
        // The font is loaded from assets on each call.
        Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/light.otf");
        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);
        pName.setText(t1 +" Fans Found");
        _noUsersText.setText(t1 +" Fans Found");

        ll.addView(view1);
        hideText();
    }

    /**
     * Inflates one row with the user's name, screen name and photo and appends it to the list
     * container. Tapping the row's button hides the row and sends a follow request for that user.
     */
    public void addUser(final User user) {

        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);

        final View view1 = li.inflate(R.layout.fan_list_child, null);

        TextView pName = (TextView) view1.findViewById(R.id.text1);
        TextView pVisit = (TextView) view1.findViewById(R.id.text2);
        ImageView user_photo = (ImageView) view1.findViewById(R.id.patient_picture);
        final ImageView _followButton = (ImageView) view1.findViewById(R.id.unfollow);

        Typeface font_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/light.otf");

        String name = user.getName();
        String pic_url = user.getProfileImageURL();
        String user_name = user.getScreenName();

        pName.setTypeface(font_light);
        pVisit.setTypeface(font_light);

        pName.setText(name);
        pVisit.setText(user_name);

        // Picasso loads the profile image asynchronously, resized to 100x100, with a placeholder
        // until it arrives.
        Picasso.with(getActivity().getApplicationContext())
                .load(pic_url)
                .resize(100, 100)
                .placeholder(R.drawable.ic_placeholder)
                .into(user_photo);


        _followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view1.setVisibility(View.GONE);
                followUser(user, view1);
            }
        });

        ll.addView(view1);
        hideText();
    }

    /**
     * Empties the list container and shows the status text, since no rows remain.
     */
    public void removeAllChild(){
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parentPatientList);
        ll.removeAllViews();
        showText();

    }



    /**
     * Blanks only the access token; the token secret in preferences is left as it is.
     */
    private void clearPrefs(){
        mPrefs.setAccessToken("");
    }

    private void actionRateUs(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the app's store page through a market: URI built from the package name.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        startActivity(intent);
    }

    private void actionShareUs(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        startActivity(intent);
    }

    /**
     * Unlike hidePD, this keeps the field set, so a later showPD will not create a new dialog.
     */
    private void dismissProgressDialog(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Waits one second, then turns the spinner on and sends message 0 to the handler, which does
     * the reload on its looper thread.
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
     * Requests an interstitial. Once it loads, the current time in epoch seconds is saved as the
     * last ad time and the ad is shown at once.
     */
    private void interstitialUtil() {
        //add interstitial
        mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("BFFE52DD6BC0D56F20D32267D2E876D3").
                build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(mInterstitialAd.isLoaded()){
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    mPrefs.setLastAdTime(ts);
                    mInterstitialAd.show();

                }
            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Shows an interstitial only when more than the configured gap has passed since the last one.
     * The gap defaults to 30 seconds and is replaced by the AppBrain setting ad_frequency_seconds
     * when that parses as an int. For example, with a last ad time of 1000 and a gap of 30, an ad
     * loads at 1031 but not at 1030.
     */
    private void adRefresh(){
        Long tsLong = System.currentTimeMillis() / 1000;
        Long last_ad_time = Long.parseLong(mPrefs.getLastAdTime());
        int temp=30;

        try{
            String refresh_time = AppBrain.getSettings().get("ad_frequency_seconds");
            temp = Integer.parseInt(refresh_time);
        }catch (Exception e){

        }
        MyLog.e("temp",String.valueOf(temp));
        last_ad_time = last_ad_time+temp;

        int retval = tsLong.compareTo(last_ad_time);

        if(retval > 0){
            interstitialUtil();
        }
    }


    /**
     * Loads the friend IDs in the background. The default AsyncTask executor runs tasks one after
     * another, so the task that finishes second is the one that sees both flags set and triggers
     * populateData.
     */
    private class Following_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            getFollowing();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
          // Only runs once both ID lists are fully loaded; a failed or partial load leaves the
          // list empty.
          if(isFollowedByLoaded && isFollowingLoaded){
              hidePD();
              populateData();
          }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }
    }

    /**
     * Loads follower IDs the same way as Following_Async, and uses the same both-flags check
     * before populating.
     */
    private class FollowedBy_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            getFollowedBy();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if(isFollowedByLoaded && isFollowingLoaded){
                hidePD();
                populateData();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            showPD();
        }
    }
}
