/*
 * Checks MyRosterActivity. It keeps the saved timetables as a Gson array of Course under the LIST
 * key of the HORIZON preferences. The tests cover adding one through SettingActivity, the limit of
 * ten, deleting, and selecting one into the single keys that MainActivity reads. They also cover
 * cancel, and a first start with an empty list or with older single-timetable keys. The activity
 * reads LIST when it is set up, so each test writes the preferences before building it.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import nl.telvotra.app.horizoncollegeroster.model.Course;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the saved timetables. */
@RunWith(RobolectricTestRunner.class)
public class MyRosterActivityTest {

  private final SharedPreferences prefs =
      RuntimeEnvironment.getApplication().getSharedPreferences("HORIZON", Context.MODE_PRIVATE);

  /**
   * Reads back what the activity committed. Gson gives null for the empty default, so this is only
   * called once a list has been saved.
   */
  private Course[] saved() {
    return new Gson().fromJson(prefs.getString("LIST", ""), Course[].class);
  }

  /** Answers the SettingActivity that the activity started with a picked timetable. */
  private static void pick(MyRosterActivity activity, String person) {
    // Must run right after the activity started SettingActivity for a result; otherwise there is
    // no started intent and the call throws.
    ShadowActivity shadow = shadowOf(activity);
    Intent setting = shadow.getNextStartedActivityForResult().intent;
    assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
    Intent result = new Intent().putExtra("Identity", "Student").putExtra("Location", "Alkmaar")
        .putExtra("Sector", "ICT").putExtra("Person", person).putExtra("Tel", "tel:0725181000");
    shadow.receiveResult(setting, Activity.RESULT_OK, result);
  }

  @Test
  public void addUpToTenDeleteSelectAndCancel() {
    // Nine saved entries leave room for exactly one add before the limit.
    List<Course> nine = new ArrayList<>();
    for (int i = 0; i < 9; i++) {
      nine.add(new Course("Docent", "Hoorn", "TML", "Teacher " + i, ""));
    }
    prefs.edit().putString("LIST", new Gson().toJson(nine)).commit();
    MyRosterActivity activity = Robolectric.buildActivity(MyRosterActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.list);

    activity.findViewById(R.id.add).performClick();
    pick(activity, "ICT1A");
    assertEquals(10, saved().length);
    // New entries are appended at the end, and an entry's text is its person followed by its
    // location.
    assertEquals("ICT1A Alkmaar", list.getAdapter().getItem(9).toString());
    activity.findViewById(R.id.add).performClick();
    // At ten entries, add starts nothing and shows the timetablesmax toast instead.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(activity.getString(R.string.timetablesmax), ShadowToast.getTextOfLatestToast());

    // Deletes the first entry through the delete button of a row built straight from the adapter.
    // The added ICT1A entry moves from position 9 to 8.
    list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
    assertEquals(9, list.getAdapter().getCount());
    // Selecting position 8, the ICT1A entry, must mark it selected in LIST, copy its five fields
    // to the single keys and return RESULT_OK.
    list.performItemClick(null, 8, 8);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(9, saved().length);
    assertTrue(saved()[8].selected);
    assertEquals("Student", prefs.getString("Identity", null));
    assertEquals("Alkmaar", prefs.getString("Location", null));
    assertEquals("ICT", prefs.getString("Sector", null));
    assertEquals("ICT1A", prefs.getString("Person", null));
    assertEquals("tel:0725181000", prefs.getString("Tel", null));

    // A second activity over the same nine entries: cancel must return RESULT_CANCELED and finish.
    MyRosterActivity again = Robolectric.buildActivity(MyRosterActivity.class).setup().get();
    again.findViewById(R.id.cancel).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    assertTrue(again.isFinishing());
  }

  @Test
  public void emptyListOpensSettingAndOldPreferencesBecomeTheFirstEntry() {
    // With no LIST and no older keys, the activity opens SettingActivity by itself, and the pick
    // becomes the first entry.
    MyRosterActivity empty = Robolectric.buildActivity(MyRosterActivity.class).setup().get();
    pick(empty, "ICT2B");
    assertEquals("ICT2B", saved()[0].person);

    // LIST is removed, but single keys for a Docent timetable without a Tel remain. These must be
    // taken over as the first entry when the activity is set up.
    prefs.edit().remove("LIST").putString("Identity", "Docent").putString("Location", "Hoorn")
        .putString("Sector", "TML").putString("Person", "R. de Boer").commit();
    Robolectric.buildActivity(MyRosterActivity.class).setup();
    assertEquals("R. de Boer Hoorn", saved()[0].toString());
  }
}
