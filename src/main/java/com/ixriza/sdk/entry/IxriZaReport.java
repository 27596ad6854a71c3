/*
 * Builds the game's analytics reports and sends each one through
 * ReportProvider.reportBusinessDataToKafka as a topic, a name and a map of values. Errors go under
 * TOPIC_ERROR and everything else under TOPIC_EVENT. The fixed-name reports all go through
 * report(), which sends either no values or exactly one.
 */
package com.ixriza.sdk.entry;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's analytics: errors and events go to the SDK server's report stream
 */
public class IxriZaReport {
    public static final String TOPIC_EVENT = "game_event";
    public static final String TOPIC_ERROR = "game_error";

    /**
     * The error's name becomes the report's name, and its message is the only value, stored under
     * "message"; a null message is kept as a null value.
     */
    public static void logError(String errorName, String errorMsg) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", errorMsg);
        ReportProvider.reportBusinessDataToKafka(TOPIC_ERROR, errorName, data);
    }

    /**
     * The caller's parameters are passed on unchanged, so the report carries exactly the map
     * given.
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        ReportProvider.reportBusinessDataToKafka(TOPIC_EVENT, eventName, parameters);
    }

    /**
     * @param platforms the analytics platforms the event is meant for, kept with the event
     */
    public static void reportCustom(String eventName, Map<String, String> parameters, List<String> platforms) {
        // The parameters are copied into a new map so "platforms" can be added without changing
        // the caller's map; because put runs after putAll, a parameter named "platforms" is
        // replaced by the list.
        Map<String, Object> data = new HashMap<>();
        if (parameters != null) {
            data.putAll(parameters);
        }
        data.put("platforms", platforms);
        ReportProvider.reportBusinessDataToKafka(TOPIC_EVENT, eventName, data);
    }

    /**
     * For example, reportLevelUp("12") sends the event "level_up" with {"level": "12"}.
     */
    public static void reportLevelUp(String level) {
        report("level_up", "level", level);
    }

    public static void reportPay(String purchase) {
        report("pay", "purchase", purchase);
    }

    /**
     * Reports with no arguments send their event name with an empty map.
     */
    public static void reportAlliance() {
        report("join_alliance", null, null);
    }

    public static void reportCancelPay() {
        report("cancel_pay", null, null);
    }

    public static void reportConsumerGold() {
        report("consume_gold", null, null);
    }

    public static void reportEnterGameStore() {
        report("enter_game_store", null, null);
    }

    public static void reportEnterGiftBagStore() {
        report("enter_gift_bag_store", null, null);
    }

    public static void reportFinishGuide() {
        report("finish_guide", null, null);
    }

    public static void reportGetGift() {
        report("get_gift", null, null);
    }

    public static void reportJoinGroup() {
        report("join_group", null, null);
    }

    public static void reportPvp() {
        report("pvp", null, null);
    }

    public static void reportShare() {
        report("share", null, null);
    }

    public static void reportStartCheckOut() {
        report("start_checkout", null, null);
    }

    /**
     * A null key sends no values, and any other key sends a one-entry map; the value may still be
     * null.
     */
    private static void report(String event, String key, String value) {
        ReportProvider.reportBusinessDataToKafka(TOPIC_EVENT, event,
                key == null ? Collections.<String, Object>emptyMap() : Collections.singletonMap(key, value));
    }
}
