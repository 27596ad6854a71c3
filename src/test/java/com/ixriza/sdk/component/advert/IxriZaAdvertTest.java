/*
 * Exercises IxriZaAdvert's rewarded ads through the steps a game takes: init with muted audio,
 * preload units, ask isReady for a unit and placement, then show the returned ad. Before each test
 * the StandInServer's report list is cleared and a fresh AppActivity is built, so Adplay records
 * from earlier tests don't count. One test follows the show callbacks by clicking the Close text
 * in the activity's window. Another reads the error codes that isReady reports to the server. The
 * last checks that the union id handed out before the server answers is the one kept in
 * SharedPreferences.
 */
package com.ixriza.sdk.component.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixriza.sdk.component.advert.base.AdvertUnionIdManager;
import com.ixriza.sdk.component.advert.base.exception.AdvertError;
import com.ixriza.sdk.component.advert.base.listener.OnShowRewardAdCallback;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo;
import com.ixriza.sdk.component.advert.base.model.AdPreloadResult;

import org.cocos2dx.lua.AppActivity;
import com.ixriza.sdk.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Rewarded ads as the game uses them, with the AdMob stand-in and the SDK server */
@RunWith(RobolectricTestRunner.class)
public class IxriZaAdvertTest {
    private AppActivity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Report records stay on the server object between tests, so they are cleared before this
        // test's activity can add any.
        server = StandInServer.get();
        server.report.entries.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }


    /**
     * Init and preload each answer through a callback; the lists collect those answers while
     * Wait.until lets the main looper run. Preload only starts after init has answered
     * successfully. It passes once the number of results equals the number of units, and every
     * result is successful. The results may come in one batch or several, hence addAll.
     */
    private void initAndPreload(String... units) throws Exception {
        List<Boolean> init = new ArrayList<>();
        Map<String, Object> options = new HashMap<>();
        options.put(IxriZaAdvert.KEY_APPLICATION_MUTE, true);
        IxriZaAdvert.init(new HashMap<>(), options, (success, adapterStatusMap) -> init.add(success));
        Wait.until(() -> !init.isEmpty());
        assertTrue(init.get(0));

        List<AdPreloadResult> preloaded = new ArrayList<>();
        List<AdPreloadInfo> infos = new ArrayList<>();
        for (String unit : units) {
            infos.add(new AdPreloadInfo(unit));
        }
        IxriZaAdvert.preloadWithInfos(infos, preloaded::addAll);
        Wait.until(() -> preloaded.size() == units.length);
        for (AdPreloadResult result : preloaded) {
            assertTrue(result.toString(), result.isSuccess());
        }
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string. It returns null when nothing matches, so a caller that clicks the result fails with
     * a NullPointerException.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPreloadedAdIsShownAndRewards() throws Exception {
        initAndPreload("unit-a", "unit-b");
        // The server's unionIds map fills when the SDK fetches a union id; waiting for it ensures
        // that exchange has happened before readiness is checked.
        Wait.until(() -> server.ads.unionIds.size() > 0);
        assertTrue(IxriZaAdvert.hasLoadedAd("unit-a"));
        // isReady returns the ad itself, or null, which is why the test can later compare the
        // instance with ==.
        ADRewardedAd ad = IxriZaAdvert.isReady("unit-a", "shop");
        assertNotNull(ad);

        List<String> heard = new ArrayList<>();
        ad.show(Collections.emptyMap(), new OnShowRewardAdCallback() {
            @Override public void rewardedAdDidPresent(ADRewardedAd rewardAd) { heard.add("present"); }
            @Override public void rewardedAdDidDismiss(ADRewardedAd rewardAd) { heard.add("dismiss"); }
            @Override public void rewardedAdUserDidEarnReward(ADRewardedAd rewardAd) { heard.add("reward " + rewardAd.getAmount()); }
            @Override public void rewardedAd(ADRewardedAd rewardAd, AdvertError adError) { heard.add("error"); }
        });
        // Presentation is delivered through the main looper, so the looper is idled first. At this
        // point only present has fired; the reward waits for the ad to close.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("present"), heard);
        findText(activity.getWindow().getDecorView(), "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing fires the reward before the dismiss; 10 is the amount the shown ad reports.
        assertEquals(Arrays.asList("present", "reward 10", "dismiss"), heard);
        // After a single show, isReady for the same unit must not hand back this same ad; a
        // different ad, or none, both pass.
        assertFalse("shown once", IxriZaAdvert.hasLoadedAd("unit-a") && IxriZaAdvert.isReady("unit-a", "shop") == ad);
    }

    @Test
    public void isReadyAnswersWhyNoAdIsReady() throws Exception {
        // Called before any init, so there is nothing to show and the answer is null. This call
        // and the later one for unit-z must each leave an Adplay record on the server, which the
        // wait below looks for.
        assertNull(IxriZaAdvert.isReady("unit-a", "shop"));
        initAndPreload("unit-a");
        assertNull(IxriZaAdvert.isReady("unit-z", "shop"));
        // 10003: nothing preloaded yet; 10000: a unit that was not preloaded
        Wait.until(() -> playErrors().containsAll(Arrays.asList("10003", "10000")));
    }

    /**
     * Collects the errcode of every Adplay record in the server's report list, in arrival order,
     * skipping records of other events.
     */
    private List<String> playErrors() {
        List<String> codes = new ArrayList<>();
        for (JsonObject record : server.report.entries) {
            if ("Adplay".equals(record.get("event").getAsString())) {
                codes.add(record.getAsJsonObject("data").get("errcode").getAsString());
            }
        }
        return codes;
    }

    @Test
    public void theUnionIdInUseIsTheOneKeptForTheNextStart() throws Exception {
        // Sets the manager singleton's private unionId field to an empty string by reflection, so
        // this test does not begin with an id left in memory by an earlier test.
        Field inMemory = AdvertUnionIdManager.class.getDeclaredField("unionId");
        inMemory.setAccessible(true);
        inMemory.set(AdvertUnionIdManager.getInstance(), ""); // as at a fresh start
        IxriZaAdvert.init(new HashMap<>(), new HashMap<>(), (success, adapterStatusMap) -> { });
        // asked for before the server's id arrives
        AdvertUnionIdManager.getInstance().getUnionId(activity);
        SharedPreferences stored = activity.getSharedPreferences("advert_union_id", Context.MODE_PRIVATE);
        // Polls until the id saved under union_id in the advert_union_id preferences is one the
        // server issued, then checks that the manager now returns that same id.
        Wait.until(() -> server.ads.unionIds.containsValue(stored.getString("union_id", "")));
        assertEquals(stored.getString("union_id", ""), AdvertUnionIdManager.getInstance().getUnionId(activity));
    }
}
