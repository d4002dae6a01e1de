/*
 * Wraps one RewardedVideoAd from MobileAds in a lazily created singleton. Loads send nothing while
 * adUnitId is null or empty, and this includes the load started by the constructor, so setAdUnitId
 * must run first. setRewardCallback installs a listener: a(RewardItem) sets rewardGranted, and L()
 * reports the flag and then clears it.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager {

    public Context context;
    public RewardedVideoAd rewardedAd;
    public String adUnitId;
    public static RewardedAdManager instance;
    /**
     * Cleared by showRewardedAd and after each report, so a reward is reported at most once per
     * show.
     */
    public boolean rewardGranted;
    /**
     * Counts failures over the singleton's whole life and is never reset. Retries run for counts 0
     * through 19; after 20 failures in total, none follow.
     */
    public int retryCount = 0;

    public RewardedAdManager (Context context){
        this.context = context;
        rewardedAd = MobileAds.a(this.context);
        loadRewardedAd();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static RewardedAdManager getInstance (Context context){
        if(instance == null){
            instance = new RewardedAdManager(context);
        }
        return  instance;
    }
    public RewardedVideoAd getRewardedAd(){
        return  rewardedAd;
    }
    public void setRewardCallback(final RewardCallback callback) {
        rewardedAd.a(new RewardedVideoAdListener() {
            @Override public void a(RewardItem rewardItem) {
                rewardGranted = true;
            }

            @Override public void H() {
            }

            @Override public void L() {
                // The reload happens before the report, and loadRewardedAd skips it while d0()
                // returns true.
                loadRewardedAd();  // Load lại quảng cáo tiếp theo

                boolean won = false;
                if (rewardGranted) {
                    won = true;
                    rewardGranted = false;
                }

                if (callback != null) {
                    callback.onRewardResult(won);
                }
            }

            @Override public void a0() {
            }

            @Override public void N() {
            }

            @Override public void I() {
            }

            @Override public void M() {
            }

            @Override
            public void b(int i) {
                if (retryCount < 20) {
                    loadRewardedAd();
                }
                retryCount++;
            }
        });
    }
    public void setAdUnitId(String id){
        adUnitId = id;
    }
    public boolean isRewardedAdLoaded(){
        return rewardedAd.d0();
    }
    public void loadRewardedAd(){
        // A request is sent only when d0() is false and an ad unit id is set.
        if(!rewardedAd.d0()){
            if(adUnitId != null && !adUnitId.equals("")){
                rewardedAd.a(adUnitId,new AdRequest.Builder().a());
            }
        }
    }
    public void showRewardedAd(){
        rewardGranted = false;
        rewardedAd.show();
    }
}
