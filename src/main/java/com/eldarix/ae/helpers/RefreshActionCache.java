package com.eldarix.ae.helpers;

import com.eldarix.ae.models.ActionResponse;
import com.eldarix.ae.models.RefreshActionFlags;

import java.util.HashMap;

/**
 * Refresh answers for dynamic content, keyed by the flags' cache key and stamped with their
 * request time. An entry older than the reading flags' cache_expiry_time (seconds, when > 0)
 * reads as absent.
 */
public class RefreshActionCache {

    private static RefreshActionCache sInstance;

    private final HashMap<String, Entry> mEntries = new HashMap<>();

    private static class Entry {
        final ActionResponse response;
        final long time;

        Entry(ActionResponse response, long time) {
            this.response = response;
            this.time = time;
        }
    }

    public static synchronized RefreshActionCache getInstance() {
        if (sInstance == null) sInstance = new RefreshActionCache();
        return sInstance;
    }

    public synchronized ActionResponse getActionResponseFromParams(RefreshActionFlags flags) {
        Entry entry = mEntries.get(flags.getCacheKey());
        if (entry == null) return null;
        if (flags.cache_expiry_time > 0 && System.currentTimeMillis() - entry.time > flags.cache_expiry_time * 1000) {
            return null;
        }
        return entry.response;
    }

    public synchronized void setActionResponseForParams(ActionResponse response, RefreshActionFlags flags) {
        mEntries.put(flags.getCacheKey(), new Entry(response, flags.request_time));
    }
}
