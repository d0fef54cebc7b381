/*
 * Checks how ConnectionActivity decides where to go at start under Robolectric. With the shadow's
 * default active network, it must open MainActivity at once and finish. With no active network, it
 * must stay open until a tap on retry finds one.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

  @Test
  public void onlineOpensMainAtOnceOfflineWaitsForTheRetry() {
    ConnectionActivity online = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    assertEquals(MainActivity.class.getName(),
        shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    assertTrue(online.isFinishing());

    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The first half relied on the default active network of the shadow ConnectivityManager.
    // Setting null here means the activity built next sees no network at all.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    ConnectionActivity offline = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    // A retry while still offline must neither start anything nor finish, so the screen stays for
    // another try.
    offline.findViewById(R.id.retry).performClick();
    assertNull(shadowOf(offline).getNextStartedActivity());
    assertFalse(offline.isFinishing());

    // The network comes back under the same, still open activity, so only the second retry tap can
    // notice it. A Wi-Fi network in the CONNECTED state is just one connected case.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    offline.findViewById(R.id.retry).performClick();
    assertEquals(MainActivity.class.getName(),
        shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    assertTrue(offline.isFinishing());
  }
}
