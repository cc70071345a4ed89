package com.talnenix.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.mintegral.ad.wrapper.library.WrapperManager;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.network.ImpressionListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part on Robolectric: sets up the ad SDKs as a game does at start, then calls
 * UnityAdManager as the game's scripts do. The log, messages to Unity included (tag Unity), goes
 * to standard output. Run it with the fill for UnityAdManager's unit ids, as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        WrapperManager wrapperManager = WrapperManager.getInstance();
        ImpressionListener impressionListener = (adUnitId, data) ->
                Log.i("UnityHost", "impression " + adUnitId + " " + data.getPublisherRevenue());
        ConsentStatusChangeListener consentListener = new ConsentStatusChangeListener() {
        };
        wrapperManager.initialize(activity, "mintegral_app_id", "mintegral_api_key", true);
        wrapperManager.onCreate(activity, "346b30156af341daa52cacae01ebf119",
                () -> Log.i("UnityHost", "MoPub initialized"), impressionListener, consentListener);
        wrapperManager.updateActivity(activity);
        idle();

        UnityAdManager ads = new UnityAdManager();
        ads.init("talnenix_app_id", "new", "main");
        ads.loadReward("reward");
        idle();
        ads.isReady("reward");
        ads.showReward("reward", "level_end");
        idle();
        ads.loadInterstitial("inter");
        idle();
        ads.isReadyInterstitial("inter");
        ads.showInterstitial("inter");
        idle();

        wrapperManager.onDestroy(impressionListener, consentListener);
    }
}
