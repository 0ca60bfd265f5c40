/*
 * Stand-in for the F.O.X SDK's LtvManager (LTV conversions, not served by a registry): records
 * each conversion with the parameters added so far in AdManager.SENT.
 */
package jp.peldeVan.android;

import java.util.TreeMap;

public class LtvManager {
    private final TreeMap<String, String> params = new TreeMap<String, String>();

    public LtvManager(AdManager adManager) {
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void clearParam() {
        params.clear();
    }

    public void sendLtvConversion(int id) {
        AdManager.record("ltv " + id + " " + params);
    }

    public void sendLtvConversion(int id, String text) {
        AdManager.record("ltv " + id + " " + text + " " + params);
    }
}
