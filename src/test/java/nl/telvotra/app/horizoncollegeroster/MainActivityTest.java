/*
 * Runs MainActivity under Robolectric against whatever Servers set up, and checks the week tabs
 * and lesson rows, the toolbar menu and the call-in-sick dialog. A timetable is chosen by writing
 * the HORIZON shared preferences that the activity reads when it starts. Every start then waits
 * with Servers.finishTasks, so the roster download and what it posts back to the main thread are
 * done before any assert. The After hook stops the servers and clears the JVM-wide proxy
 * properties, so one test never reaches another test's server.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 6: the week view, its menu and the call-in-sick dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** The first lesson of ICT1A, Monday to Friday, in stubs/timetable.txt. */
  private static final String[] FIRST_LESSON = {
    "1 Programmeren A1.02 J. de Vries 08:30 09:20", "3 Databases A1.02 J. de Vries 10:30 11:20",
    "1 Nederlands B0.11 S. Visser 08:30 09:20", "4 Besturingssystemen A1.04 M. Bakker 11:20 12:10",
    "2 Projectweek A1.02 J. de Vries 09:20 10:10"};

  /**
   * A new Servers object comes with each test instance. stop clears proxy settings that are global
   * to the JVM.
   */
  private final Servers servers = new Servers();
  private final SharedPreferences prefs =
      RuntimeEnvironment.getApplication().getSharedPreferences("HORIZON", Context.MODE_PRIVATE);

  @After
  public void stop() {
    servers.stop();
  }

  /**
   * Writes the five keys that a chosen timetable consists of. commit is used rather than apply so
   * that the activity built next already reads them. tel lets a test give a tel: URI, a bare
   * number, or nothing.
   */
  private void choose(String tel) {
    prefs.edit().putString("Identity", "Student").putString("Location", "Alkmaar")
        .putString("Sector", "ICT").putString("Person", "ICT1A").putString("Tel", tel).commit();
  }

  /**
   * setup() runs the lifecycle through resume. The roster load it starts runs on AsyncTask
   * threads, which is why finishTasks must run before anything is asserted.
   */
  private static MainActivity start() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Servers.finishTasks();
    return activity;
  }

  /** Tab titles of the week the app asks for first (the next one on Saturday and Sunday). */
  private static void assertWeek(MainActivity activity, int weeksLater) {
    // Example: on a Saturday whose WEEK_OF_YEAR is 10, weeksLater 0 expects week 11, and
    // weeksLater -1 expects week 10. January 4 always lies in ISO week 1, so the Monday of its
    // week plus week - 1 weeks is the wanted Monday.
    Calendar today = Calendar.getInstance();
    int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
    int week = today.get(Calendar.WEEK_OF_YEAR) + weeksLater
        + (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY ? 1 : 0);
    // The stub's week numbers are ISO weeks of the current year.
    LocalDate monday = LocalDate.of(today.get(Calendar.YEAR), 1, 4).with(DayOfWeek.MONDAY)
        .plusWeeks(week - 1);
    TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(5, tabs.getTabCount());
    // The pattern d-M drops leading zeros, so a tab reads like 7-3 rather than 07-03.
    for (int i = 0; i < 5; i++) {
      assertEquals(monday.plusDays(i).format(DateTimeFormatter.ofPattern("d-M")), tabs.getTabAt(i).getText());
    }
  }

  /** The first lesson row of the day shown. */
  private static View firstRow(MainActivity activity) {
    // The current item is the shown weekday, with 0 for Monday. The page's ListFragment is found
    // through the tag format that the support FragmentPagerAdapter gives its pages.
    int day = ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    ListFragment fragment = (ListFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.container + ":" + day);
    // Row 0 is built through the adapter rather than read from the list's children, so no layout
    // pass is needed. Its hour, label, begin and end texts, joined by spaces, must equal
    // FIRST_LESSON for that weekday.
    View row = fragment.getListAdapter().getView(0, null, fragment.getListView());
    String text = "";
    for (int id : new int[] {R.id.hour, R.id.label, R.id.begin, R.id.end}) {
      text += " " + ((TextView) row.findViewById(id)).getText();
    }
    assertEquals(FIRST_LESSON[day], text.trim());
    return row;
  }

  /**
   * The cast fails unless the row's image view has a plain ColorDrawable background.
   */
  private static int barColour(View row) {
    return ((ColorDrawable) row.findViewById(R.id.image).getBackground()).getColor();
  }

  private static Menu menu(MainActivity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
  }

  /**
   * Calls the activity's handler directly, as a tap on the toolbar item would, then waits for any
   * load the item starts.
   */
  private static void select(MainActivity activity, int id) throws InterruptedException {
    activity.onOptionsItemSelected(menu(activity).findItem(id));
    Servers.finishTasks();
  }

  @Test
  public void chosenTimetableShowsTheWeekFromTheRosterServer() throws Exception {
    servers.stub();
    choose("tel:0725181000");
    MainActivity activity = start();
    // The timetable file gives ICT1A lessons on all five days, so firstRow can check whichever
    // weekday is shown.
    assertWeek(activity, 0);
    firstRow(activity);
  }

  @Test
  public void rosterErrorsToastAndNoTimetableOpensMyRoster() throws Exception {
    choose("");
    // With nothing listening on the proxy port the connection fails, and the activity must toast
    // error_server.
    servers.down();
    start();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_server),
        ShadowToast.getTextOfLatestToast());

    // A 200 answer whose only day has no details field must give error_roster, not error_server.
    servers.answer("{\"days\": [{\"date\": \"1797206400\"}]}");
    MainActivity activity = start();
    assertEquals(activity.getString(R.string.error_roster), ShadowToast.getTextOfLatestToast());
    // Only this second start reached the one-answer server. Its query must carry sector, mode,
    // class, a numeric week and the client version, in this order.
    assertEquals(1, servers.requests.size());
    assertTrue(servers.requests.get(0), servers.requests.get(0).matches(
        "sectorid=ICT&modus=Student&name=ICT1A&week=\\d+&clientversion=1.0"));

    // With no preferences there is no timetable, so the activity must ask MyRosterActivity for one
    // with startActivityForResult.
    prefs.edit().clear().commit();
    MainActivity empty = start();
    assertEquals(MyRosterActivity.class.getName(),
        shadowOf(empty).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void menuPagesWeeksRestartsOpensMyRosterAndCloses() throws Exception {
    servers.stub();
    choose("");
    MainActivity activity = start();
    // next is visible only while a timetable is chosen; the end of this test checks the opposite
    // case.
    assertTrue(menu(activity).findItem(R.id.action_next).isVisible());
    select(activity, R.id.action_next);
    assertWeek(activity, 1);
    // The timetable file gives the same lessons every week, so firstRow's text check still holds
    // one week ahead.
    assertNotEquals(0x55dddddd, barColour(firstRow(activity)));
    // Two steps back from next week land on the previous week, weeksLater -1.
    select(activity, R.id.action_previous);
    select(activity, R.id.action_previous);
    assertWeek(activity, -1);
    // Rows of the previous week must carry exactly the colour 0x55dddddd, and next week's must
    // not.
    assertEquals(0x55dddddd, barColour(firstRow(activity)));
    // A layout pass while a week of one day loads still finds the shown week's five pages.
    servers.answer("{\"days\": [{\"date\": \"1797206400\", \"details\": []}]}");
    // select is not used here, so the load is only waited for and its result is not yet posted.
    // The measure below therefore runs while the result is still pending on the main looper.
    activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_next));
    Servers.waitForTasks();
    ((ViewPager) activity.findViewById(R.id.container)).measure(0, 0);
    // Only now is the one-day answer applied, which leaves a single tab.
    Servers.finishTasks();
    assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

    ShadowActivity shadow = shadowOf(activity);
    select(activity, R.id.action_myroster);
    Intent myRoster = shadow.getNextStartedActivityForResult().intent;
    assertEquals(MyRosterActivity.class.getName(), myRoster.getComponent().getClassName());
    // An OK result from MyRosterActivity must restart the app through ConnectionActivity and
    // finish this activity.
    shadow.receiveResult(myRoster, Activity.RESULT_OK, new Intent());
    assertEquals(ConnectionActivity.class.getName(),
        shadow.getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());

    // A fresh activity is needed because the old one is finishing. The proxy still points at the
    // one-answer server.
    activity = start();
    select(activity, R.id.action_refresh);
    assertEquals(ConnectionActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    select(activity, R.id.action_close);
    // Robolectric's ShadowProcess records the kill instead of ending the JVM, so the test can
    // assert it.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));

    prefs.edit().clear().commit();
    // With no timetable there is nothing to refresh or page through, so only the myroster item
    // stays visible.
    Menu menu = menu(start());
    assertFalse(menu.findItem(R.id.action_refresh).isVisible());
    assertFalse(menu.findItem(R.id.action_next).isVisible());
    assertFalse(menu.findItem(R.id.action_previous).isVisible());
    assertTrue(menu.findItem(R.id.action_myroster).isVisible());
  }

  @Test
  public void callInSickDialsTheTelOrSaysThereIsNoNumber() throws Exception {
    servers.stub();
    choose("tel:0725181000");
    MainActivity activity = start();
    select(activity, R.id.action_call);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The title must end with the Location preference and a question mark.
    assertEquals(activity.getString(R.string.callinsicktitle) + " Alkmaar?",
        ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The button's handler may post to the main looper, so idle runs it before the started intent
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The tel: URI goes unchanged into the ACTION_DIAL data. ACTION_DIAL only fills in the dialer
    // and does not place the call.
    assertEquals("tel:0725181000", dial.getDataString());

    // A number without the tel: scheme counts as no phone: the dialog shows the no-phone message,
    // and its positive button starts nothing.
    choose("0725181000");
    activity = start();
    select(activity, R.id.action_call);
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.callinsickmessagenophone),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
