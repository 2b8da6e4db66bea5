/*
 * Runs a launch screen that lists other apps in a grid. Each tile links to its store page, and a
 * tap on the surrounding layout opens MainActivity. The list comes from a remote JSON endpoint. A
 * successful fetch stores today's date and the filtered list in preferences, and later launches on
 * that same date rebuild the grid from the stored copy instead of fetching. A grid tap looks the
 * entry up again in whichever copy was used, then opens the store app, falling back to the store's
 * web page. AppListAdapter turns each JSON entry into a tile with a name and a remotely loaded
 * icon.
 */
package dual2.accountw.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    GridView appGrid;
    TextView notFoundView;
    CircularProgressView progressView;
    /**
     * today is the current date as formatted in onCreate. savedDate is the date stored with the
     * last fetched list, and is empty if there is none. savedApps is that stored list as JSON
     * text.
     */
    String today, savedDate, selectedPackage, savedApps;

    //all prefs setup
    String prefsName = "com.12";
    /**
     * dateKey and appsKey are written together after a successful fetch and read together on the
     * next launch.
     */
    String dateKey = "todaydate";
    String appsKey = "applist";
    Boolean firstLaunch = true;
    SharedPreferences prefs;

    JSONObject response;
    /**
     * allApps holds the filtered list from a fetch in this session and stays null until one
     * succeeds. The grid's click handler reads it when the list was not restored from storage.
     */
    JSONArray appList, allApps;
    RelativeLayout startLayout;

    String apiUrl = "http://www.studio-one.example/api/milestone/word.php";

    /**
     * Sends one GET request through Volley, whose callbacks run on the main thread, so they can
     * update views directly. The spinner is hidden whatever the outcome.
     */
    private void fetchApps() {
        progressView.setVisibility(View.VISIBLE);

        StringRequest jsonRequest = new StringRequest(Request.Method.GET, "https://gps.catalog.example/alternate148275android.php", new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String resp) {
                Log.d("StartActivity", "responce....." + resp);

                progressView.setVisibility(View.GONE);

                try {
                    response = new JSONObject(resp);
                    // Only a status equal to the string 1 counts as success. Any other status
                    // shows the not-found text.
                    if (response.getString("status").equals("1")) {
                        appList = response.getJSONArray("data");
                        Log.d("ARY DATA:::", "ary is:" + appList);
                        allApps = new JSONArray();
                        // Drops any entry whose package equals this app's own, so the running app
                        // is never offered. For example, three entries with one match give a grid
                        // of two tiles.
                        for (int i = 0; i < appList.length(); i++) {
                            if (!appList.getJSONObject(i).getString("package").equals(getPackageName())) {
                                allApps.put(appList.getJSONObject(i));
                            }
                        }

                        AppListAdapter adapter = new AppListAdapter(StartActivity.this, allApps);
                        appGrid.setAdapter(adapter);


                        //set date when this apps data is downloaded
                        SharedPreferences.Editor editor = prefs.edit();
                        // The date and the list are saved as a pair, so a later launch that
                        // matches the date also finds the list fetched that day.
                        editor.putString(dateKey, today);
                        editor.putString(appsKey, allApps.toString());
                        editor.apply();

                    } else {
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing field is only logged. The spinner is already
                    // hidden and no message is shown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                // Any network or HTTP failure shows the not-found text. No retry is made.
                notFoundView.setVisibility(View.VISIBLE);
                error.printStackTrace();
            }
        });
        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true while a connection is still being set up, not only once it is connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        // Icons are cached on disk up to 100 * 1024 * 1024 = 104,857,600 bytes. The memory cache
        // holds weak references, so the garbage collector can reclaim bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024).build();
        // This runs before either branch below builds an AppListAdapter, whose constructor calls
        // ImageLoader.getInstance() itself.
        ImageLoader.getInstance().init(config);

        /**************** get current date ***********************/
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The month is an abbreviation in the default locale, and dates are compared as plain
        // strings. A locale change between launches therefore makes the dates differ and triggers
        // a fresh fetch.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        today = df.format(c.getTime());
        Log.d("StartActivity", "date is = " + today);

        appGrid = findViewById(R.id.gv_apps);
        progressView = findViewById(R.id.progress_view);
        notFoundView = findViewById(R.id.not_found);
        startLayout = findViewById(R.id.rl_start);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goinside = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in this task and closes
                // the activities above it.
                goinside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goinside);
            }
        });


        /* The saved date is empty on the first day; otherwise it tells whether
         * the app list was already downloaded today. */
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        savedDate = prefs.getString(dateKey, "");
        firstLaunch = prefs.getBoolean("first", true);

        // When the same date is found, the grid is rebuilt from the stored list and no network
        // request is made.
        if (savedDate.equals(today)) {
            Log.d("StartActivity", "Today matches 2,3,.... times");
            savedApps = prefs.getString(appsKey, "");
            try {
                JSONArray allApps = new JSONArray(savedApps);
                AppListAdapter adapter = new AppListAdapter(StartActivity.this, allApps);
                appGrid.setAdapter(adapter);
            } catch (JSONException e) {
                // If the stored text is not a valid JSON array, the grid stays empty, and no fetch
                // is tried until the date changes.
                e.printStackTrace();
            }

        } else {
            // With no network and no list for today, the grid stays empty and no message is shown.
            if (isNetworkAvailable()) {
                Log.d("StartActivity", "1st time call...");
                fetchApps();
            }
        }

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // savedDate is read only once, in onCreate. After a fetch during this session it
                // still differs from today, so taps take the else branch and read the fetched
                // allApps field.
                if (savedDate.equals(today)) {
                    try {
                        JSONArray allApps = new JSONArray(savedApps);
                        JSONObject singleApp = allApps.getJSONObject(position);
                        selectedPackage = singleApp.getString("package");
                        // For a JSON null, getString returns the text null. A tap on an entry
                        // whose package is empty or null does nothing.
                        if (!selectedPackage.equals("") && !selectedPackage.equals("null")) {

                            Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // The market scheme opens the store app. If no app handles it, the
                            // same package opens as a store web page in a browser.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage)));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject singleApp = allApps.getJSONObject(position);
                        selectedPackage = singleApp.getString("package");
                        if (!selectedPackage.equals("") && !selectedPackage.equals("null")) {

                            Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage)));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wraps a JSONArray of entries with package, name and icon_link fields. The context must be an
     * Activity, because getView casts it to get a layout inflater; both call sites pass
     * StartActivity.this.
     */
    public class AppListAdapter extends BaseAdapter {

        Context context;
        JSONArray apps;
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;
        String iconUrl, name;

        public AppListAdapter(Context context, JSONArray apps) {
            this.context = context;
            this.apps = apps;
            imageLoader = ImageLoader.getInstance();
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            return apps.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the JSON entry. The click handler indexes its own
            // array with that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and each row gets a new holder.
            View rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_apps, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.logo = rowView.findViewById(R.id.iv_app_logo);
            holder.nameView = rowView.findViewById(R.id.tv_app_name);

            try {
                JSONObject jsonObject = apps.getJSONObject(position);
                // name and iconUrl are adapter fields, so after each call they hold the values of
                // the last row drawn.
                name = jsonObject.getString("name");
                iconUrl = jsonObject.getString("icon_link");

                // An empty or null name leaves the layout's own text. An empty or null icon link
                // leaves the image unset.
                if (!name.equals("") && !name.equals("null")) {
                    holder.nameView.setText(name);
                }

                if (!iconUrl.equals("") && !iconUrl.equals("null")) {
                    imageLoader.displayImage(iconUrl, holder.logo);
                }
            } catch (Exception e) {
                // Any failure while reading an entry is logged, and the row is still returned with
                // whatever was filled in.
                e.printStackTrace();
            }

            return rowView;
        }

        class ViewHolder {
            ImageView logo;
            TextView nameView;
        }
    }
}
