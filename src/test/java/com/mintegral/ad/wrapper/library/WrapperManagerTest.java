/*
 * Each test sets a fill, runs load and then show through the manager, and lets the main looper run
 * so that the posted SDK callbacks arrive. It then compares the Recorder's lines with the expected
 * order. In those lines, state code 0 is a load success, 1 a load failure, 2 a show event and 3 a
 * show failure. The loaded network's price shows on load events, while show events carry 0.0.
 */
package com.mintegral.ad.wrapper.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mintegral.ad.wrapper.library.WrapperManager.OfferType;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.network.ImpressionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's jobs as a caller uses WrapperManager, on the SDK stand-ins. Fill and price come
 * from stubs.price.<unit id>; the singletons keep their state across tests, so each test has its
 * own unit ids.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperManagerTest {

    /**
     * JUnit builds a new test object for each test, so the Recorder starts empty in every test
     * while the manager does not.
     */
    private final WrapperManager manager = WrapperManager.getInstance();
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Runs before every test, so each test has an initialized manager whatever order the tests
        // run in.
        manager.initialize(Robolectric.buildActivity(Activity.class).get(), "app", "key", true);
    }

    /**
     * System properties outlive the test, so a fill set here stays in force for later tests that
     * use the same unit id.
     */
    private static void fill(String unitId, String price) {
        System.setProperty("stubs.price." + unitId, price);
    }

    /**
     * The stub SDK classes post every callback to the main looper, and those callbacks run only
     * when this drains the looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the Recorder's whole list, so events from earlier calls in the same test stay in it
     * unless it is cleared.
     */
    private List<String> loadThenShow(OfferType type, String unit, String mopubUnit, Config config) {
        manager.load(type, "p", unit, mopubUnit, config, recorder);
        // Show must not run before the load callbacks, because the handler becomes ready only
        // inside a posted callback.
        idle();
        manager.show(type, "p", unit, mopubUnit, config);
        idle();
        return recorder.events;
    }

    @Test
    public void rewardedVideoPlaysTheHigherPriceThenReportsNothingLeft() {
        fill("rv_m1", "0.02");
        fill("rv_p1", "0.05");
        // MoPub's 0.05 beats Mintegral's 0.02, so only MoPub plays.
        assertEquals(Arrays.asList("loadSuccess MOPUB 0 rv_p1 0.05", "loadSuccess MINTEGRAL 0 rv_m1 0.02",
                "showSuccess MOPUB 2 rv_p1 0.0", "complete MOPUB 2 rv_p1 0.0", "close MOPUB 2 rv_p1 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_RV, "rv_m1", "rv_p1", null));

        recorder.events.clear();
        // The first show used up the loaded ad, so this show fails with state 3.
        manager.show(OfferType.OFFER_TYPE_RV, "p", "rv_m1", "rv_p1", null);
        idle();
        assertEquals(Arrays.asList("showFailure MOPUB 3 rv_p1 0.0"), recorder.events);
    }

    @Test
    public void rewardedVideoTieGoesToMintegral() {
        fill("rv_m2", "0.03");
        fill("rv_p2", "0.03");
        // Equal prices of 0.03 go to Mintegral, and the reward id set here comes back as the
        // reward name on close.
        Config config = new Config.Builder().setMintegralRewardId("coins").build();
        List<String> events = loadThenShow(OfferType.OFFER_TYPE_RV, "rv_m2", "rv_p2", config);
        // The sublist skips the two load events.
        assertEquals(Arrays.asList("showSuccess MINTEGRAL 2 rv_m2 0.0", "complete MINTEGRAL 2 rv_m2 0.0",
                "endCardShow MINTEGRAL 2 rv_m2 0.0", "close MINTEGRAL 2 rv_m2 0.0"), events.subList(2, 6));
        // Data is kept in step with events, so index 5 is the close event: two loads, then
        // showSuccess, complete and endCardShow.
        WrapperData close = recorder.data.get(5);
        assertTrue(close.isCompleteView());
        assertEquals("coins", close.getRewardName());
    }

    @Test
    public void interstitialVideoPlaysTheHigherPrice() {
        manager.updateActivity(Robolectric.buildActivity(Activity.class).get());
        fill("iv_m1", "0.01");
        fill("iv_p1", "0.04");
        // The keyword settings leave the choice to price, and 0.04 beats 0.01, so MoPub plays.
        Config config = new Config.Builder().setKeywords("game:puzzle").setUserDataKeywords("age:20").build();
        assertEquals(Arrays.asList("loadSuccess MOPUB 0 iv_p1 0.04", "loadSuccess MINTEGRAL 0 iv_m1 0.01",
                "showSuccess MOPUB 2 iv_p1 0.0", "close MOPUB 2 iv_p1 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_IV, "iv_m1", "iv_p1", config));
    }

    @Test
    public void interstitialVideoShowsFromTheActivityOfTheLatestLoad() {
        // The first screen goes away, e.g. on rotation, and the next load comes from the new one.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        manager.updateActivity(first.get());
        fill("iv_p5", "0.03");
        // With an empty Mintegral unit id, only MoPub loads.
        manager.load(OfferType.OFFER_TYPE_IV, "p", "", "iv_p5", null, recorder);
        idle();
        first.destroy();
        // The first activity is destroyed before the manager is handed the new one that the next
        // load uses.
        manager.updateActivity(Robolectric.buildActivity(Activity.class).create().get());
        // The first loadSuccess comes from the earlier load, because the Recorder was not cleared.
        assertEquals(Arrays.asList("loadSuccess MOPUB 0 iv_p5 0.03", "loadSuccess MOPUB 0 iv_p5 0.03",
                "showSuccess MOPUB 2 iv_p5 0.0", "close MOPUB 2 iv_p5 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_IV, "", "iv_p5", null));
    }

    @Test
    public void interstitialVideoTieGoesToMintegralThenReportsNothingLeft() {
        manager.updateActivity(Robolectric.buildActivity(Activity.class).get());
        fill("iv_m2", "0.02");
        fill("iv_p2", "0.02");
        // At the tied price of 0.02, the interstitial also goes to Mintegral.
        assertEquals(Arrays.asList("showSuccess MINTEGRAL 2 iv_m2 0.0", "complete MINTEGRAL 2 iv_m2 0.0",
                "endCardShow MINTEGRAL 2 iv_m2 0.0", "close MINTEGRAL 2 iv_m2 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_IV, "iv_m2", "iv_p2", null).subList(2, 6));

        recorder.events.clear();
        manager.show(OfferType.OFFER_TYPE_IV, "p", "iv_m2", "iv_p2", null);
        idle();
        // With nothing left to play, the failure names Mintegral here, unlike the rewarded test,
        // where it names MoPub.
        assertEquals(Arrays.asList("showFailure MINTEGRAL 3 iv_m2 0.0"), recorder.events);
    }

    @Test
    public void errorPaths() {
        // Both ids empty: neither load nor show calls back.
        assertEquals(Arrays.asList(), loadThenShow(OfferType.OFFER_TYPE_RV, "", "", null));

        // No fill: each network reports a load failure, and show finds nothing to play.
        assertEquals(Arrays.asList("loadFailure MOPUB 1 rv_p3 0.0", "loadFailure MINTEGRAL 1 rv_m3 0.0",
                "showFailure MOPUB 3 rv_p3 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_RV, "rv_m3", "rv_p3", null));
        // Index 1 is Mintegral's load failure, because the first call in this test recorded
        // nothing; its message carries the wrapper's prefix ahead of the SDK's own text.
        assertTrue(recorder.data.get(1).getException().getMessage().startsWith("bid failed: "));

        // Cleared so that the interstitial run's events start at index 0.
        recorder.events.clear();
        assertEquals(Arrays.asList("loadFailure MOPUB 1 iv_p3 0.0", "loadFailure MINTEGRAL 1 iv_m3 0.0",
                "showFailure MOPUB 3 iv_p3 0.0"),
                loadThenShow(OfferType.OFFER_TYPE_IV, "iv_m3", "iv_p3", null));
    }

    @Test
    public void onCreateInitialisesMoPubAndImpressionsAreHeardUntilOnDestroy() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> heard = new ArrayList<>();
        ImpressionListener impressionListener = (adUnitId, data) -> heard.add(adUnitId + " " + data.getPublisherRevenue());
        ConsentStatusChangeListener consentListener = new ConsentStatusChangeListener() {
        };
        // The init callback is posted, so the callback is heard only after the looper idles.
        manager.onCreate(activity, "rv_p4", () -> heard.add("initialized"), impressionListener, consentListener);
        idle();
        assertEquals(Arrays.asList("initialized"), heard);

        fill("rv_p4", "0.07");
        loadThenShow(OfferType.OFFER_TYPE_RV, "", "rv_p4", null);
        // The impression reports the unit id and a revenue equal to the filled price of 0.07.
        assertEquals(Arrays.asList("initialized", "rv_p4 0.07"), heard);

        manager.onDestroy(impressionListener, consentListener);
        // After onDestroy, a full load and show adds nothing to the list.
        loadThenShow(OfferType.OFFER_TYPE_RV, "", "rv_p4", null);
        assertEquals(2, heard.size());
    }

    /**
     * Records each event as "event NETWORK stateCode unitId price".
     */
    private static final class Recorder implements WrapperListener {

        final List<String> events = new ArrayList<>();
        final List<WrapperData> data = new ArrayList<>();

        private void record(String event, WrapperData d) {
            String unit = d.getAdNetworkType() == WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB
                    ? d.getMopubAdUnitID() : d.getMintegralUnitId();
            // substring(16) removes the 16-character "AD_NETWORK_TYPE_" prefix, so that
            // AD_NETWORK_TYPE_MOPUB prints as MOPUB.
            events.add(event + " " + d.getAdNetworkType().name().substring(16) + " " + d.getStateCode() + " "
                    + unit + " " + d.getPrice());
            data.add(d);
        }

        @Override
        public void loadSuccess(WrapperData d) {
            record("loadSuccess", d);
        }

        @Override
        public void loadFailure(WrapperData d) {
            record("loadFailure", d);
        }

        @Override
        public void showSuccess(WrapperData d) {
            record("showSuccess", d);
        }

        @Override
        public void showFailure(WrapperData d) {
            record("showFailure", d);
        }

        @Override
        public void close(WrapperData d) {
            record("close", d);
        }

        @Override
        public void click(WrapperData d) {
            record("click", d);
        }

        @Override
        public void endCardShow(WrapperData d) {
            record("endCardShow", d);
        }

        @Override
        public void complete(WrapperData d) {
            record("complete", d);
        }
    }
}
