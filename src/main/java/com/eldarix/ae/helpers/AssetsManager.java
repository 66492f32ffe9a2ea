package com.eldarix.ae.helpers;

import com.eldarix.ae.models.ActionItem;
import com.eldarix.ae.models.ActionResponse;
import com.eldarix.ae.models.ArticleViewItem;
import com.eldarix.ae.models.LayoutConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads the http images an action's layout shows into the files named by
 * GlobalHelper.fileNameForUrl, where the image code finds them.
 */
public class AssetsManager {

    private static final String TAG = "ae.AssetsManager";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Walks the layout's items (children and placeholders too) and divs; each image item's
     * content, gallery data value and final style's background image that is an http address
     * is downloaded unless its file exists. Blocking: call it off the main thread.
     */
    public static void downloadScrollableImages(ActionResponse response) {
        if (response != null) downloadImages(response.action);
    }

    /** As downloadScrollableImages, for an action as it came in a server answer's branches. */
    public static void downloadImages(ActionItem action) {
        if (action == null || action.getActionConfig() == null) return;
        LayoutConfig layout = action.getActionConfig().getLayoutConfig();
        if (layout == null) return;
        downloadForItems(layout.items);
        if (layout.divs != null) {
            for (ArticleViewItem div : layout.divs.values()) downloadForItem(div);
        }
    }

    private static void downloadForItems(List<ArticleViewItem> items) {
        if (items == null) return;
        for (ArticleViewItem item : items) downloadForItem(item);
    }

    private static void downloadForItem(ArticleViewItem item) {
        if (item == null) return;
        if (item.getType() == ArticleViewItem.Type.image) downloadIfHttp(item.getContent());
        downloadIfHttp(item.getFinalStyle().getBackgroundImage());
        downloadForItems(item.getChildren());
        downloadForItem(item.placeholder);
        if (item.data == null) return;
        // A gallery's data entries fill its placeholder, so their values may be image paths.
        for (HashMap<String, String> entry : item.data) {
            for (String value : entry.values()) downloadIfHttp(value);
        }
    }

    private static void downloadIfHttp(String url) {
        if (!GlobalHelper.isHttpAddress(url)) return;
        File target = new File(GlobalHelper.fileNameForUrl(url));
        if (target.exists()) return;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "GET " + url + " answered " + connection.getResponseCode());
                return;
            }
            // Written aside first so that a broken download never looks like a finished one.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            if (!part.renameTo(target)) Logger.e(TAG, "could not keep " + url);
        } catch (Exception e) {
            Logger.e(TAG, "GET " + url + " failed", e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
