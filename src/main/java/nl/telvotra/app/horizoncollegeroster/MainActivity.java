/*
 * Shows one week of a course roster as tabbed pages, one per day. onCreate reads the chosen course
 * from the "HORIZON" preferences. If any of identity, location, sector or person is empty, it
 * sends the user to MyRosterActivity for a result; otherwise it builds the pager and starts
 * LoadRosterTask. That task builds the URL from the fields, fetches and parses JSON off the UI
 * thread, then swaps the static rosterData and rebinds the pager. Menu items move the week and
 * reload, or restart through ConnectionActivity so a fresh MainActivity rereads the preferences.
 */
package nl.telvotra.app.horizoncollegeroster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;

import nl.telvotra.app.horizoncollegeroster.model.Day;
import nl.telvotra.app.horizoncollegeroster.model.Schedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    // Log tag
    private String TAG = MainActivity.class.getSimpleName();

    //Overige variables
    private String identity, location, sector, person, rosterUrl, versionName, telephone;
    /**
     * week is the Calendar WEEK_OF_YEAR sent to the server; dayOfWeek holds a Calendar day
     * constant and picks the tab to select.
     */
    private int week, dayOfWeek;
    private Calendar calendar;
    /**
     * Shared by LoadRosterTask: onPreExecute creates and shows it, and onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Static so the pager adapter can read it; replaced as a whole after each load and never
     * edited in place.
     */
    public static Schedule rosterData;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;



    /**
     * Reads sector, identity, person, week and versionName at call time, so it must run after
     * onCreate has set them. It is called again for every load, so a changed week is picked up.
     * appendQueryParameter encodes each value.
     */
    private void buildRosterUrl() {
        rosterUrl = Uri.parse("http://roster.example/v1/getroster.php").buildUpon()
                .appendQueryParameter("sectorid", sector)
                .appendQueryParameter("modus", identity)
                .appendQueryParameter("name", person)
                .appendQueryParameter("week", Integer.toString(week))
                .appendQueryParameter("clientversion", versionName)
                .build()
                .toString();
    }


    /**
     * Chooses between a dial dialog and a plain notice, depending on whether a phone number is
     * stored for the current course.
     */
    private void showCallDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // A value of 10 characters or fewer takes the notice branch, including the empty string
        // getPreference returns when "Tel" was never saved.
        if(telephone != null && telephone.length() > 10) {

            String message = getString(R.string.callinsickmessage);
            String title = getString(R.string.callinsicktitle) + " " + location + "?";

            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(R.string.yes, null);
            builder.setNegativeButton(R.string.no, null);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call. The stored Tel string is parsed as the URI just as it is.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telephone));
                startActivity(callIntent);
            }
            });
        } else {

            String message = getString(R.string.callinsickmessagenophone);
            String title = getString(R.string.callinsicktitlenophone);

            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(R.string.ok, null);
        }

        builder.create().show();
    }


    /**
     * Going through ConnectionActivity checks the network again and starts a new MainActivity
     * whose onCreate rereads the preferences. finish removes this instance from the back stack.
     */
    private void restartToConnection(){
        Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tags the MyRosterActivity request so onActivityResult can tell its reply apart from others.
     */
    private final int requestCode = 200;

    @Override
    protected void onActivityResult(int request, int resultCode, Intent intent) {
        switch(request) {
            case requestCode : {
                // MyRosterActivity returns RESULT_OK after an entry is picked, so the course may
                // have changed and a restart reloads it. A cancel leaves this screen as it was,
                // which may be without a pager if no course was set yet.
                if (resultCode == Activity.RESULT_OK) {
                    restartToConnection();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getPreference returns "" for a missing key, so on a first run these fields are empty
        // rather than null.
        identity = getPreference("Identity");
        location = getPreference("Location");
        sector = getPreference("Sector");
        person = getPreference("Person");
        telephone = getPreference("Tel");

        calendar = Calendar.getInstance();

        //Get version from current package
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Sent to the server as the clientversion query parameter.
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "00000000";
        }

        // The tab index is dayOfWeek - Calendar.MONDAY, so Monday is 0 and Friday is 4.
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        // DAY_OF_WEEK runs SUNDAY=1, MONDAY=2 and so on. On a Wednesday the value is 4, which
        // gives tab 4 - 2 = 2.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        //On Saturday or Sunday, show Monday of next week
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            // Saturday in week 12 requests week 13 and selects tab 0, Monday.
            week = week + 1;
            dayOfWeek = Calendar.MONDAY;
        }

        // All four of these values must be non-empty to show a roster; telephone is optional.
        // onPrepareOptionsMenu repeats the same test.
        if (identity == null || identity.length() == 0 || location == null || location.length() == 0 || sector == null || sector.length() == 0 || person == null || person.length() == 0) {
            Intent intent = new Intent(MainActivity.this, MyRosterActivity.class);
            startActivityForResult(intent, requestCode);
        } else {
            toolbar.setSubtitle(location + " - " + person);

            // Gives the adapter a Schedule to read before the first load finishes, because
            // getCount and getPageTitle dereference rosterData.
            rosterData = new Schedule();
            pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(pagerAdapter);

            // The tab selected here is selected again in onPostExecute once the loaded days have
            // rebuilt the tabs.
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            //Select page
            tabLayout.getTabAt(dayOfWeek - Calendar.MONDAY).select();
            //and load roster
            new LoadRosterTask().execute();
        }
    }

    /**
     * Reads the same "HORIZON" file that MyRosterActivity writes when an entry is selected.
     */
    public String getPreference(String name) {
        SharedPreferences prefs = getSharedPreferences("HORIZON", MODE_PRIVATE);
        return prefs.getString(name, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_myroster) {
            Intent intent = new Intent(MainActivity.this, MyRosterActivity.class);
            startActivityForResult(intent, requestCode);
        }
        if (id == R.id.action_refresh) {
            restartToConnection();
        }
        if (id == R.id.action_close) {
            // Ends the whole app process at once instead of finishing activities through the
            // lifecycle.
            Process.killProcess(Process.myPid());
        }
        if (id == R.id.action_call) {
            showCallDialog();
        }


        if (id == R.id.action_next) {
            // Only the week moves. dayOfWeek stays the same, so the same weekday tab is reselected
            // after the reload.
            week = week + 1;
            new LoadRosterTask().execute();
        }
        if (id == R.id.action_previous) {
            week = week - 1;
            new LoadRosterTask().execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // With no course chosen, refresh and week navigation are hidden, because a load would send
        // empty query values and viewPager would not exist yet.
        if (identity == null || identity.length() == 0 || location == null || location.length() == 0 || sector == null || sector.length() == 0 || person == null || person.length() == 0) {
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.action_previous).setVisible(false);
        } else {
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_next).setVisible(true);
            menu.findItem(R.id.action_previous).setVisible(true);
        }

        return true;
    }



    /**
     * Builds a new RosterListFragment per page and tells it its day index; the page count and
     * titles come from rosterData.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RosterListFragment fragment = new RosterListFragment();
            fragment.setPosition(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the static rosterData, which onPostExecute replaces after every load and
            // then notifies the adapter.
            return rosterData.getDayCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label for a page is the day label that rosterData holds at that index.
            return rosterData.getDayLabel(position);
        }
    }


    /**
     * Fetches and parses one week. The network and JSON work runs in doInBackground on a worker
     * thread; the dialog and pager work runs on the UI thread before and after it.
     */
    private class LoadRosterTask extends AsyncTask<Void, Void, Void> {

        // Filled off the UI thread and handed to rosterData in onPostExecute, so the pager keeps
        // reading the shown week until then.
        private Schedule schedule;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.loadingdialog));
            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpFetcher sh = new HttpFetcher();

            // Make a request to url and get response
            buildRosterUrl();
            // Created before the fetch so that onPostExecute always has a Schedule to install.
            // After a failure it holds no days, or only the days parsed before the error.
            schedule = new Schedule();
            String jsonStr = sh.fetch(rosterUrl);

            // A null response is treated as a server error and shown as a toast.
            if (jsonStr != null) {
                try {
                    // Expected shape: an object with a "days" array. Each day holds a "date" and a
                    // "details" array of lessons with "hour", "begin", "end" and "description"
                    // strings. A missing key throws JSONException.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray days = jsonObj.getJSONArray("days");

                    // looping through all days
                    for (int i = 0; i < days.length(); i++) {
                        JSONObject day = days.getJSONObject(i);

                        Day currentDay = new Day();
                        String date = day.getString("date");
                        currentDay.setTimestamp(date);
                        JSONArray dayArray = day.getJSONArray("details");

                        for (int j = 0; j < dayArray.length(); j++) {
                            JSONObject dayDetail = dayArray.getJSONObject(j);
                            String hour = dayDetail.getString("hour");
                            String begin = dayDetail.getString("begin");
                            String end = dayDetail.getString("end");
                            String description = dayDetail.getString("description");
                            currentDay.addLesson(hour, begin, end, description);
                        }

                        // A day is added only after all its lessons have parsed. A bad lesson
                        // drops its whole day, and every later day, but keeps the days added
                        // before it.
                        schedule.addDay(currentDay);
                    }

                } catch (final JSONException e) {
                    //Invalid roster data
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // doInBackground runs off the UI thread, so the toast is posted
                            // through runOnUiThread.
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_roster),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {
                //Server error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_server),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // The swap happens here on the UI thread, so the pager never reads a half-filled
            // Schedule.
            rosterData = schedule;
            // Reattaching the adapter and then notifying it makes the pager and tabs read getCount
            // and getPageTitle again from the new rosterData.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            TabLayout.Tab tab = tabLayout.getTabAt(dayOfWeek - Calendar.MONDAY);
            // The tab can be missing when fewer days came back, for example none after a failed
            // load, so it is only selected if it exists.
            if (tab != null) {
                tab.select();
            }

        }
    }

}
