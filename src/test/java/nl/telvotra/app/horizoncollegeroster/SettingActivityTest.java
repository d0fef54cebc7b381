/*
 * Drives SettingActivity's chain of lists: identity, then location, then sector and person, which
 * are loaded from the server that Servers points at. The first test checks the labels shown and
 * the five extras of the result. The second test covers a refused connection and a non-JSON
 * answer, each with its toast, and also the cancel button.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: picking a timetable from the schedule server. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  private final Servers servers = new Servers();

  @After
  public void stop() {
    servers.stop();
  }

  /**
   * Taps a row and waits for any load it starts and its result. Then it returns the list found
   * under R.id.list, which by then shows the next step.
   */
  private static ListView click(SettingActivity activity, int position) throws InterruptedException {
    ListView list = activity.findViewById(R.id.list);
    list.performItemClick(null, position, position);
    Servers.finishTasks();
    return activity.findViewById(R.id.list);
  }

  private static String label(ListAdapter adapter, int position) {
    // Rows are maps, and the label key holds the text shown.
    return ((Map<?, ?>) adapter.getItem(position)).get("label").toString();
  }

  @Test
  public void docentPicksLocationSectorAndPerson() throws Exception {
    servers.stub();
    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    click(activity, 1); // Docent
    ListAdapter sectors = click(activity, 0).getAdapter(); // Alkmaar
    assertEquals(((TextView) activity.findViewById(R.id.description)).getText(),
        activity.getString(R.string.setting_iworkinthesector));
    // These three sectors are the ones the timetable file lists for Alkmaar.
    assertEquals(3, sectors.getCount());
    assertEquals("ICT Academie", label(sectors, 0));
    assertEquals("Media en Vormgeving, Creatieve...", label(sectors, 1));
    assertEquals("Zorg en Welzijn", label(sectors, 2));
    ListAdapter persons = click(activity, 0).getAdapter(); // ICT Academie
    // For Docent the persons are the sector's teachers, so M. Bakker, second in the file, is at
    // position 1.
    assertEquals("M. Bakker", label(persons, 1));
    // Picking a person ends the activity. The Tel extra can only come from the chosen sector's
    // item, since person items carry no tel.
    click(activity, 1);

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("Docent", result.getStringExtra("Identity"));
    assertEquals("Alkmaar", result.getStringExtra("Location"));
    assertEquals("ICT", result.getStringExtra("Sector"));
    assertEquals("M. Bakker", result.getStringExtra("Person"));
    assertEquals("tel:0725181000", result.getStringExtra("Tel"));
  }

  @Test
  public void serverDownOrBadJsonShowsItsToastAndCancelCloses() throws Exception {
    // From here on every request fails to connect.
    servers.down();
    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    // The identity step needs no server; it is the location tap that loads.
    ListView list = click(activity, 0);
    // No finishTasks here, so the load is still running while its dialog is cancelled.
    list.performItemClick(null, 0, 0); // Alkmaar
    // The user cancels the loading dialog and taps a row still shown before the load ends.
    ShadowDialog.getLatestDialog().cancel();
    // Tapping a row of the list still shown, and then letting the failed load finish, must still
    // end in the server toast. The guard skips the tap when no rows were laid out.
    if (list.getChildCount() > 0) list.performItemClick(list.getChildAt(0), 0, 0);
    Servers.finishTasks();
    assertEquals("Couldn't get data from server.", ShadowToast.getTextOfLatestToast());

    servers.answer("<html>no json</html>");
    activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    click(activity, 0);
    click(activity, 0);
    // The HTML body reaches the JSON parser, and its error is shown after this fixed prefix.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parsing error"));

    activity.findViewById(R.id.cancel).performClick();
    assertTrue(activity.isFinishing());
  }
}
