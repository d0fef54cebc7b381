/*
 * Lets a person use the app by hand inside one Robolectric test. run builds ConnectionActivity,
 * then loops over reading a tap from standard input, applying it, calling follow and printing the
 * screen. The screens stack is the shared state. follow pushes activities that the top one
 * started, pops finished ones and hands their results to the one below. shown and tap work on the
 * latest showing dialog, or else on the top screen. The loop ends at end of input, when the last
 * screen finishes, or when the app kills its process.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host (see README): opens ConnectionActivity, follows the
 * activities that it starts, hands results back, and prints what each screen shows. Each line read
 * from standard input is a tap: a number taps that list row; other text taps the button, tab or
 * menu item that shows it. Not a test (surefire does not run it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    // Runs the class through JUnitCore so the Robolectric runner sets up Android. The exit code is
    // 0 only if run passed.
    System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
  }

  /**
   * The top is the screen in front; those below wait for its result.
   */
  private final Deque<Activity> screens = new ArrayDeque<>();
  /**
   * The last toast printed, so each toast is printed only once.
   */
  private Toast toast;

  @Test
  public void run() throws Exception {
    System.out.println("-> ConnectionActivity");
    screens.push(Robolectric.buildActivity(ConnectionActivity.class).setup().get());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The first pass uses the empty tap, so the first screen prints before any input. A null line,
    // meaning end of input, ends the loop.
    for (String tap = ""; tap != null && follow(); tap = in.readLine()) {
      if (!tap.isEmpty() && !tap(tap.trim())) System.out.println("(nothing shows \"" + tap + "\")");
      // follow runs again because the tap may have started or finished a screen.
      if (follow()) print();
    }
  }

  /** Opens what the top screen started and closes finished screens; false once none is left. */
  private boolean follow() throws Exception {
    // Repeats until a pass changes nothing, because a new screen may start another at once, as
    // ConnectionActivity does with MainActivity. It stops as soon as the process is killed.
    for (boolean moved = true; moved && !ShadowProcess.wasKilled(Process.myPid()); ) {
      // Lets loads finish first, because their results may start or finish screens.
      Servers.finishTasks();
      Activity top = screens.peek();
      ShadowActivity shadow = shadowOf(top);
      Intent next = shadow.getNextStartedActivity();
      moved = next != null || top.isFinishing();
      // An intent without a component, such as ACTION_DIAL, has no activity class to build here,
      // so only its action and data are printed.
      if (next != null && next.getComponent() == null) {
        System.out.println("-> " + next.getAction() + " " + next.getDataString());
      } else if (next != null) {
        // A screen that finished while starting another is popped first, so the new one takes its
        // place.
        if (top.isFinishing()) screens.pop();
        Class<? extends Activity> type =
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> " + type.getSimpleName());
        // The new activity is built with the started intent so that it sees the extras.
        screens.push(Robolectric.buildActivity(type, next).setup().get());
      } else if (top.isFinishing()) {
        screens.pop();
        if (screens.isEmpty()) return false;
        // Hands the finished screen's result to the one below. The finished screen's own intent
        // serves as the request being answered.
        shadowOf(screens.peek()).receiveResult(top.getIntent(), shadow.getResultCode(),
            shadow.getResultIntent());
      }
    }
    // A kill, for example from the close menu item, ends the run even if screens remain.
    return !ShadowProcess.wasKilled(Process.myPid());
  }

  private View shown() {
    // A dialog counts only while it is showing; once it is dismissed, taps and printing go back to
    // the activity.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
        : screens.peek().getWindow().getDecorView();
  }

  private void print() {
    System.out.println("== " + screens.peek().getClass().getSimpleName());
    // Toasts are compared by identity, so a new toast with the same text still prints.
    if (ShadowToast.getLatestToast() != toast) {
      toast = ShadowToast.getLatestToast();
      System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
    }
    print(shown(), "  ");
  }

  private void print(View view, String indent) {
    // Hidden and gone views are skipped together with all their children.
    if (view == null || view.getVisibility() != View.VISIBLE) return;
    // Toolbar, tabs, pager and list are printed in their own way and not walked further. Every
    // TextView, buttons included, is handled before the general ViewGroup case.
    if (view instanceof Toolbar) {
      Toolbar toolbar = (Toolbar) view;
      System.out.println(indent + toolbar.getTitle() + (toolbar.getSubtitle() == null ? "" : " | " + toolbar.getSubtitle()));
      for (int i = 0; i < toolbar.getMenu().size(); i++) {
        MenuItem item = toolbar.getMenu().getItem(i);
        if (item.isVisible()) System.out.println(indent + "(menu) " + item.getTitle());
      }
    } else if (view instanceof TabLayout) {
      TabLayout tabs = (TabLayout) view;
      for (int i = 0; i < tabs.getTabCount(); i++) {
        System.out.println(indent + (tabs.getTabAt(i).isSelected() ? "(tab*) " : "(tab) ") + tabs.getTabAt(i).getText());
      }
    } else if (view instanceof ViewPager) {
      ViewPager pager = (ViewPager) view;
      // Only the page in front is printed, found by the pager's fragment tag, because the pager
      // also keeps neighbouring pages.
      Fragment page = ((AppCompatActivity) screens.peek()).getSupportFragmentManager()
          .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
      if (page != null) print(page.getView(), indent);
    } else if (view instanceof ListView) {
      ListView list = (ListView) view;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        // Rows are built from the adapter, so hidden rows are listed too, numbered as a tap must
        // name them.
        System.out.println(indent + i + "." + text(list.getAdapter().getView(i, null, list)));
      }
    } else if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Clickable texts are bracketed to show which texts a tap can name.
      if (text.length() > 0) System.out.println(indent + (view.isClickable() ? "[" + text + "]" : text));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }

  /** The texts in a list row, on one line. */
  private static String text(View view) {
    // Each text gets a leading space, so a row's texts read as one line after its number.
    if (view instanceof TextView) return " " + ((TextView) view).getText();
    String text = "";
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      text += text(((ViewGroup) view).getChildAt(i));
    }
    return text;
  }

  private boolean tap(String tap) {
    View shown = shown();
    // A number always means a list row, never a button that shows digits.
    if (tap.matches("\\d+")) {
      ListView list = find(shown, ListView.class, null);
      int row = Integer.parseInt(tap);
      // A row at or beyond the adapter's count is refused rather than clicked.
      return list != null && row < list.getCount() && list.performItemClick(null, row, row);
    }
    // A clickable text wins over a tab or a menu item with the same text.
    TextView button = find(shown, TextView.class, tap);
    if (button != null) return button.performClick();
    TabLayout tabs = find(shown, TabLayout.class, null);
    for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
      if (tap.contentEquals(tabs.getTabAt(i).getText())) {
        tabs.getTabAt(i).select();
        return true;
      }
    }
    Toolbar toolbar = find(shown, Toolbar.class, null);
    for (int i = 0; toolbar != null && i < toolbar.getMenu().size(); i++) {
      MenuItem item = toolbar.getMenu().getItem(i);
      if (item.isVisible() && tap.contentEquals(item.getTitle())) {
        // The item goes straight to the activity's handler; toolbar menu items are not views that
        // find could reach.
        screens.peek().onOptionsItemSelected(item);
        return true;
      }
    }
    return false;
  }

  /** The first shown view of that type, and for a TextView a clickable one with that text. */
  private static <T extends View> T find(View view, Class<T> type, String text) {
    // Depth-first in child order, so the first match is the one nearest the top of the layout.
    if (view.getVisibility() != View.VISIBLE) return null;
    // The TextView cast runs only when text is given, and tap gives text only when it looks for a
    // TextView.
    if (type.isInstance(view) && (text == null
        || view.isClickable() && text.contentEquals(((TextView) view).getText()))) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) return found;
    }
    return null;
  }
}
