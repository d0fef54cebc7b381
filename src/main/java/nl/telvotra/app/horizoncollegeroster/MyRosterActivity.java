/*
 * Keeps a list of up to 10 saved courses and lets the user pick one. The list is stored as Gson
 * JSON under "LIST" in the "HORIZON" preferences. Picking an entry copies its fields into the
 * single keys MainActivity reads and returns RESULT_OK. New entries come from SettingActivity,
 * opened for a result. When the list is empty, it is first seeded from those single keys if sector
 * and person are set; otherwise SettingActivity opens at once.
 */
package nl.telvotra.app.horizoncollegeroster;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import nl.telvotra.app.horizoncollegeroster.model.Course;

public class MyRosterActivity extends android.support.v7.app.AppCompatActivity {

    private ListView rosterListView;
    private ArrayAdapter<Course> rosterAdapter;
    private ArrayList<Course> rosterList;
    private Button cancelButton;
    private Button addButton;
    /**
     * Upper bound checked by the add button; only additions made through that button are checked
     * against it.
     */
    private int maxEntries = 10;

    /**
     * Tags requests to SettingActivity; its replies are handled in onActivityResult.
     */
    private final int requestCode = 100;

    /**
     * Overwrites the whole stored list with the current one. commit writes synchronously before
     * returning.
     */
    private void saveRoster(ArrayList<Course> roster) {
        Gson gson = new Gson();
        String listString = gson.toJson(roster);
        SharedPreferences.Editor prefsEditor = getSharedPreferences("HORIZON", MODE_PRIVATE).edit();
        prefsEditor.putString("LIST", listString);
        prefsEditor.commit();
    }

    /**
     * Marks only the given entry as selected and stores its fields as the current course. The
     * index must be a valid list position, because get throws otherwise.
     */
    private boolean selectEntry(int index){
        boolean result = false;
        Course course = rosterList.get(index);
        if (course != null) {
            // Deselect the first entry
            rosterList.iterator().next().selected = false;
            // Deselect all others
            for (Course other : rosterList) {
                other.selected = false;
            }
            // Set new selected Course
            rosterList.get(index).selected = true;
            // Save list (as JSON)
            saveRoster(rosterList);
            // Set all variables for MainActivity
            SharedPreferences.Editor prefsEditor = getSharedPreferences("HORIZON", MODE_PRIVATE).edit();
            // These keys are the ones MainActivity.onCreate reads, so after this commit a
            // restarted MainActivity shows this course.
            prefsEditor.putString("Location", course.location);
            prefsEditor.putString("Identity", course.identity);
            prefsEditor.putString("Person", course.person);
            prefsEditor.putString("Sector", course.sector);
            prefsEditor.putString("Tel", course.tel);
            prefsEditor.commit();
            result = true;
        }
        return result;
    }

    private ArrayList<Course> loadSavedRoster() {
        ArrayList<Course> savedRoster;
        SharedPreferences prefs = getSharedPreferences("HORIZON", MODE_PRIVATE);
        // With no saved list the default "" leads to a new empty list.
        String restoredText = prefs.getString("LIST", "");
        if (!restoredText.isEmpty()) {
            Gson gson = new Gson();
            Course[] items = gson.fromJson(restoredText, Course[].class);
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
            // entries are added to it later.
            savedRoster = new ArrayList<Course>(Arrays.asList(items));
        } else {
            savedRoster = new ArrayList<Course>();
        }
        return savedRoster;
    }

    public String getPreference(String name) {
        SharedPreferences prefs = getSharedPreferences("HORIZON", MODE_PRIVATE);
        return prefs.getString(name, "");
    }


    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        switch(request) {
            case requestCode : {
                if (resultCode == Activity.RESULT_OK) { // Add new timetable
                    // Only Identity, Location, Sector and Person are checked before the extras are
                    // read.
                    if(data.hasExtra("Identity") && data.hasExtra("Location") && data.hasExtra("Sector") && data.hasExtra("Person")){
                        String identity = data.getStringExtra("Identity").toString();
                        String location = data.getStringExtra("Location").toString();
                        String sector = data.getStringExtra("Sector").toString();
                        String person = data.getStringExtra("Person").toString();
                        String tel = data.getStringExtra("Tel").toString();
                        Course course = new Course(identity, location, sector, person,tel);
                        rosterList.add(course);
                        // Saved at once so the new entry survives even if the user then leaves
                        // with Back.
                        saveRoster(rosterList);
                        rosterAdapter.notifyDataSetChanged();
                    }
                }
                // Runs after any reply, including a cancel, so an empty list always reopens
                // SettingActivity.
                if(rosterList.size() == 0){
                    Intent intent = new Intent(MyRosterActivity.this, SettingActivity.class);
                    startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_roster);

        // Roster (List) view
        rosterList = loadSavedRoster();
        rosterListView = (ListView) findViewById(R.id.list);
        rosterAdapter = new RosterAdapter(this, R.layout.rowmyroster, rosterList);
        rosterListView.setAdapter(rosterAdapter);
        rosterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectEntry(position);
                saveRoster(rosterList);
                Intent returnIntent = new Intent();
                // RESULT_OK makes MainActivity restart through ConnectionActivity and load the
                // course just selected.
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });

        // Cancel button
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved even on cancel, so added entries are kept, but the current
                // course keys stay unchanged.
                saveRoster(rosterList);
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED,returnIntent);
                finish();
            }
        });

        // Add button
        addButton = (Button) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rosterList.size() < maxEntries) { // Max 10 entries
                    Intent intent = new Intent(MyRosterActivity.this, SettingActivity.class);
                    startActivityForResult(intent, requestCode);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.timetablesmax), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Add the stored roster when the list is empty
        if (getPreference("Sector").length() > 0 && getPreference("Person").length() > 0 && rosterList.size() == 0) {
            // Turns the single stored course into the first list entry, so the current course
            // appears in the list.
            Course course = new Course(getPreference("Identity"), getPreference("Location"), getPreference("Sector"), getPreference("Person"), getPreference("Tel"));
            rosterList.add(course);
            saveRoster(rosterList);
            rosterAdapter.notifyDataSetChanged();
        }

        //Start Settings activity if empty
        if(rosterList.size() == 0){
            // With nothing to choose from, the user is sent straight to SettingActivity to add a
            // course.
            Intent intent = new Intent(MyRosterActivity.this, SettingActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

}
