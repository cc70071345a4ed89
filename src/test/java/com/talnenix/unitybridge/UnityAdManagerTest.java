/*
 * The tests drive UnityAdManager through load, the ready checks and show. They check both the
 * ready answers and the exact messages Unity receives, in order. Each call to messages() drains
 * the log, so every assertion sees only what came after the previous call. The WrapperManager
 * singleton and the system-property fills outlast each test.
 */
package com.talnenix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mintegral.ad.wrapper.library.WrapperManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity jobs as Unity calls UnityAdManager; the messages to Unity are read from the log. Fill
 * is set for UnityAdManager's own unit ids.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdManagerTest {

    /**
     * A new UnityAdManager for each test, but the WrapperManager behind it is shared.
     */
    private final UnityAdManager ads = new UnityAdManager();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Set first, because that is the activity UnityPluginUtils.getActivity returns to the
        // plug-in.
        UnityPlayer.currentActivity = activity;
        WrapperManager.getInstance().initialize(activity, "app", "key", false);
        ads.init("app", "new", "main");
    }

    /**
     * Lets the main looper run, then returns the messages to Unity since the last call.
     */
    private static List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The prefix is removed, so the expected lists hold only the method name and its
            // argument.
            messages.add(item.msg.replace("TalneNixAdverManager.", ""));
        }
        // Clearing the log keeps the messages already returned out of the next call's list.
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void rewardedVideoLoadsThenClosesWithTheReward() {
        System.setProperty("stubs.price.349891", "0.03");
        System.setProperty("stubs.price.346b30156af341daa52cacae01ebf119", "0.05");
        ads.loadReward("reward");
        // Two reward units are filled, so Unity gets one loaded message for each.
        assertEquals(Arrays.asList("setRewardListener_onRewardedVideoAdLoaded()",
                "setRewardListener_onRewardedVideoAdLoaded()"), messages());
        assertTrue(ads.isReady("reward"));

        ads.showReward("reward", "level_end");
        // A full show closes with 1 and uses up the ad, so the manager is no longer ready.
        assertEquals(Arrays.asList("setRewardListener_onRewardedVideoAdClosed(1)"), messages());
        assertFalse(ads.isReady("reward"));
    }

    @Test
    public void failedShowsAfterAFailedReloadEndTheShowAndClearReady() {
        System.setProperty("stubs.price.349891", "0.03");
        System.setProperty("stubs.price.349895", "0.04");
        ads.loadReward("reward");
        ads.loadInterstitial("inter");
        messages();
        for (String unit : Arrays.asList("349891", "349895", "346b30156af341daa52cacae01ebf119",
                "23bc934bb0eb471b8120cade1664badc")) {
            System.clearProperty("stubs.price." + unit);
        }
        // With every fill removed, this reload fails, and the show that follows must still end.
        ads.loadReward("reward");
        messages();
        ads.showReward("reward", "level_end");
        // The show ends with a close message carrying 0, and the ready flag is cleared.
        assertEquals(Arrays.asList("setRewardListener_onRewardedVideoAdClosed(0)"), messages());
        assertFalse(ads.isReady("reward"));

        ads.loadInterstitial("inter");
        messages();
        ads.showInterstitial("inter");
        // After its reload also fails, the interstitial reports a failed show instead.
        assertEquals(Arrays.asList("setInterstitialListener_onShowFailed()"), messages());
        assertFalse(ads.isReadyInterstitial("inter"));
    }

    @Test
    public void interstitialLoadsShowsThenFailsWithNothingLeft() {
        System.setProperty("stubs.price.349895", "0.04");
        System.setProperty("stubs.price.23bc934bb0eb471b8120cade1664badc", "0.02");
        ads.setInterstitialListener("inter");
        ads.loadInterstitial("inter");
        assertEquals(Arrays.asList("setInterstitialListener_onAdLoaded()", "setInterstitialListener_onAdLoaded()"),
                messages());
        assertTrue(ads.isReadyInterstitial("inter"));

        ads.showInterstitial("inter");
        // Both interstitial units are filled, and a successful show sends opened and then closed.
        assertEquals(Arrays.asList("setInterstitialListener_onAdOpened()", "setInterstitialListener_onAdClosed()"),
                messages());

        ads.showInterstitial("inter");
        // The one loaded ad was used up, so the second show fails.
        assertEquals(Arrays.asList("setInterstitialListener_onShowFailed()"), messages());
    }
}
