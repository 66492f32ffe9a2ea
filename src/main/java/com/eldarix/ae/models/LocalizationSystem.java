/*
 * Loads the string table on the first lookup and answers every later lookup from that map. The
 * method is synchronized, so concurrent first calls load the table once.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.helpers.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's texts from assets/strings.json, a flat {key: text} object read once.
 */
public class LocalizationSystem {

    private static Map<String, String> strings;

    /**
     * An unknown key reads as itself.
     */
    public static synchronized String getLocalizedString(String key) {
        if (strings == null) {
            // The map is assigned before the read, so a failed read leaves an empty table that is
            // never read again, and every key then returns itself.
            strings = new HashMap<>();
            try (Reader reader = new InputStreamReader(AppData.getContext().getAssets().open("strings.json"), StandardCharsets.UTF_8)) {
                Map<String, String> read = JsonParseHelper.getGson().fromJson(reader, new TypeToken<HashMap<String, String>>() {}.getType());
                // A file that holds the JSON null parses to null and adds nothing.
                if (read != null) {
                    strings.putAll(read);
                }
            } catch (Exception e) {
                Logger.e("ae.localization", "reading strings.json failed", e);
            }
        }
        String text = strings.get(key);
        // For example, with {"ok": "OK"}, "ok" gives "OK" and "cancel" gives "cancel"; a null key
        // returns null.
        return (text == null) ? key : text;
    }
}
