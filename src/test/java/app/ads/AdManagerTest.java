/*
 * Robolectric tests of AdManager's gates. Each interstitial path must still reach the close
 * listener, a rewarded show with no ad reports not ready, a native request with no fill reports no
 * ad, and a disabled banner hides its parent. Outcomes are recorded as strings in calls and
 * compared in order.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * JUnit creates a new instance for each test, so this list starts empty in every test.
   */
  private final List<String> calls = new ArrayList<>();

  @Test
  public void interstitialGateReachesCloseListenerOnEveryPath() {
    AdCloseListener listener = () -> calls.add("closed");
    // Clearing the static slot makes the first show take the no-ad path, whatever an earlier test
    // left there.
    AdManager.interstitialAd = null;
    AdManager.showInterstitial(context, listener);                 // none loaded
    AdManager.loadInterstitial(context, "interstitial");
    AdManager.showInterstitial(context, listener);                 // loaded object, no fill
    AdManager.showInterstitialWithFlag(context, listener, true);   // disabled
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    AdManager.showInterstitial(context, listener);                 // offline
    // One close call per path: four shows give four entries, with none skipped or doubled.
    assertEquals(4, calls.size());
  }

  @Test
  public void rewardedShowWithNoAdStartsLoadAndReportsNotReady() {
    RewardedAdManager manager = RewardedAdManager.getInstance(context);
    manager.setAdUnitId("rewarded");
    AdManager ads = new AdManager();
    ads.registerRewardCallback(context, won -> calls.add("reward " + won));
    ads.showRewardedAdWithCallback(context, new InterstitialCallback() {
      @Override public void onAdShown() { calls.add("shown"); }
      @Override public void onAdNotReady() { calls.add("not ready"); }
    });
    // Runs queued main-thread work so the failed load and its callbacks land before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    // Only not ready: neither a shown entry nor a reward entry may appear.
    assertEquals(List.of("not ready"), calls);
    assertTrue("the load was sent and failed", manager.retryCount > 0);
  }

  @Test
  public void nativeRequestWithNoFillReportsNoAd() {
    AdManager.loadBannerFromConfig(context, new NativeAdCallback() {
      @Override public void onAdLoaded(Object ad) { calls.add("loaded"); }
      @Override public void onNoAd() { calls.add("no ad"); }
    });
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("no ad"), calls);
  }

  @Test
  public void disabledBannerHidesParentAndReportsLoaded() {
    FrameLayout parent = new FrameLayout(context);
    // The final true disables the banner, so nothing is added to the parent and the callback still
    // reports loaded.
    AdManager.loadBannerWithCallback(context, parent, 1, "banner", new BannerAdCallback() {
      @Override public void onAdLoaded() { calls.add("loaded"); }
      @Override public void onAdFailedToLoad() { calls.add("failed"); }
    }, true);
    assertEquals(View.INVISIBLE, parent.getVisibility());
    assertEquals(0, parent.getChildCount());
    assertEquals(List.of("loaded"), calls);
  }
}
