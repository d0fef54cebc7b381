/*
 * Walks the user through four choices in one ListView and returns them to the caller. The step
 * counter decides what a tap means: role first, then one of four fixed locations, then a sector,
 * then a person. The last two lists are loaded from the server by LoadTask, which fills entries in
 * the background and binds it sorted by label. The final tap puts identity, location, sector,
 * person and tel into a result Intent with RESULT_OK and finishes.
 */
package nl.telvotra.app.horizoncollegeroster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends android.support.v7.app.AppCompatActivity {

  private static String TAG = SettingActivity.class.getSimpleName();
  /**
   * 0 role, 1 location, 2 sector, 3 person; raised after each handled tap and never lowered.
   */
  private int step = 0;
  /**
   * Backing list of the current adapter; each map holds an "id" passed on to the next step and a
   * "label" that is shown.
   */
  private ArrayList<HashMap<String, String>> entries;
  /**
   * Gathers id and tel pairs from every loaded item that has a tel field; it is never cleared
   * between loads.
   */
  private ArrayList<HashMap<String, String>> sectorTels = new ArrayList<>();
  private ListView listView;
  private ProgressDialog progressDialog;
  /**
   * Endpoint for the next LoadTask; set just before each execute.
   */
  private String url;
  private ListAdapter adapter;
  private TextView description;
  private Button cancelButton;
  private String identity;
  private String location;
  private String sector;
  private String person;
  private String tel;

  private void addEntry(String Id, String Label) {
    HashMap<String, String> entry = new HashMap<>();
    entry.put("id", Id);
    entry.put("label", Label);
    entries.add(entry);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);

    description = (TextView) findViewById(R.id.description);
    cancelButton = (Button) findViewById(R.id.cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    listView = (ListView) findViewById(R.id.list);

    entries = new ArrayList<>();
    addEntry("Student", "Student");
    addEntry("Docent", "Docent");

    // SimpleAdapter copies each entry's "label" value into the row's label TextView.
    adapter = new SimpleAdapter(SettingActivity.this, entries, R.layout.rowsetting,
        new String[]{"label"}, new int[]{R.id.label});
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
        if (step == 0) {
          identity = entries.get(position).get("id");
          description.setText((identity == "Docent") ? getString(R.string.setting_iworkin) : getString(R.string.setting_istudyin));
          // A new list is assigned rather than the old one cleared, so the previous adapter keeps
          // its own data.
          entries = new ArrayList<>();
          addEntry("Alkmaar", "Alkmaar");
          addEntry("Heerhugowaard", "Heerhugowaard");
          addEntry("Hoorn", "Hoorn");
          addEntry("Purmerend", "Purmerend");
          adapter = new SimpleAdapter(SettingActivity.this, entries, R.layout.rowsetting,
              new String[]{"label"}, new int[]{R.id.label});
          listView.setAdapter(adapter);
          step++;
        } else if (step == 1) {
          location = entries.get(position).get("id");
          description.setText((identity == "Docent") ? getString(R.string.setting_iworkinthesector) : getString(R.string.setting_istudyinthesector));
          // Emptied first so LoadTask appends only the sectors of the chosen location.
          entries = new ArrayList<>();
          url = String.format("http://schedule.example/v1/get/sectors/location/%s", location);
          new LoadTask().execute();
          // step advances before the load finishes; onPreExecute runs inside execute and has
          // already unbound the list, so no tap lands in between.
          step++;
        } else if (step == 2) {
          sector = entries.get(position).get("id");
          // Sets tel from the last sectorTels entry whose id matches the sector. If nothing
          // matches, tel keeps its earlier value, which starts as null.
          for (int i = 0; i < sectorTels.size(); i++)
            if (sectorTels.get(i).get("id") == sector)
              tel = sectorTels.get(i).get("tel");
          description.setText((identity == "Docent") ? getString(R.string.setting_thisisme) : getString(R.string.setting_thisismyclass));
          entries = new ArrayList<>();
          // identity is the role id "Student" or "Docent"; sector is the id of the tapped sector.
          url = String.format("http://schedule.example/v1/get/persons/%s/%s", identity, sector);
          new LoadTask().execute();
          step++;
        } else if (step == 3) {
          // The label is used here, which LoadTask may have cut to 30 characters plus "...".
          person = entries.get(position).get("label");
          Intent result = new Intent();
          result.putExtra("Identity", identity);
          result.putExtra("Location", location);
          result.putExtra("Sector", sector);
          result.putExtra("Person", person);
          result.putExtra("Tel", tel);
          setResult(RESULT_OK,result);
          finish();
        }
      }
    });
  }

  private class LoadTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(SettingActivity.this);
      progressDialog.setMessage(getString(R.string.loadingdialog));
      // Cancelling hides the dialog but does not stop the task; the list is still bound when it
      // finishes.
      progressDialog.setCancelable(true);
      progressDialog.show();
      // No old row stays to be tapped while entries is refilled; onPostExecute binds the new list.
      listView.setAdapter(null);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      HttpFetcher httpFetcher = new HttpFetcher();
      // Runs on a background thread; a null result from fetch leads to the error toast below.
      String jsonStr = httpFetcher.fetch(url);

      if (jsonStr != null) {
        try {
          JSONObject jsonObj = new JSONObject(jsonStr);
          // The reply must be an object with an "items" array whose elements each carry string
          // "id" and "label"; a JSONException stops the loop, and the entries already added stay.
          JSONArray items = jsonObj.getJSONArray("items");

          for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);

            HashMap<String, String> entry = new HashMap<>();

            String label = c.getString("label");
            String id = c.getString("id");

            // Sectors carry the number to call in sick.
            if (c.has("tel")) {
              HashMap<String, String> item = new HashMap<>();
              item.put("id", id);
              item.put("tel", c.getString("tel"));
              sectorTels.add(item);
            }
            // Cut the length of the label.
            if (label.length() > 30) {
              // For example, a 42-character label becomes its first 30 characters plus "...", 33
              // characters in all.
              label = label.substring(0, 30) + "...";
            }

            entry.put("id", id);
            entry.put("label", label);

            entries.add(entry);
          }
        } catch (final JSONException e) {
          // Toasts must be shown on the UI thread, so the error is posted there from the worker.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getApplicationContext(),
                  "Json parsing error: " + e.getMessage(),
                  Toast.LENGTH_LONG)
                  .show();
            }
          });
        }
      } else {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(getApplicationContext(),
                "Couldn't get data from server.",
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

      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      /**
       * Sort the parsed JSON data by label and show it in the ListView.
       */
      Collections.sort(entries, new Comparator() {

        // String.compareTo orders by UTF-16 code unit, so any uppercase ASCII label sorts before
        // any lowercase one, e.g. "Z" before "a".
        public int compareByLabel(HashMap<String, String> t1, HashMap<String, String> t2) {
          return t1.get("label").compareTo(t2.get("label"));
        }

        @Override
        public int compare(Object t1, Object t2) {
          return compareByLabel((HashMap<String, String>) t1,
              (HashMap<String, String>) t2);
        }
      });

      adapter = new SimpleAdapter(
          SettingActivity.this, entries,
          R.layout.rowsetting, new String[]{"label"}, new int[]{R.id.label});
      // Binding the filled list re-enables taps for the step that was set when the load started.
      listView.setAdapter(adapter);
    }
  }

}
