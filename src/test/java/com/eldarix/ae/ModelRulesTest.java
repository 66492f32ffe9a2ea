/*
 * Parses model objects from JSON snippets with the app's Gson and checks the rules they carry:
 * item type names, style choice, child lists per type, swipe order, branch visibility and
 * counters, action loading order, config flags, and how refresh flags and their cache keys are
 * built from menu items. Tests that look up styles, branches or actions first call newUser so
 * AppData holds the test server's data.
 */
package com.eldarix.ae;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.models.*;
import com.eldarix.ae.models.ArticleViewItem.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Uses the app's own Gson so the app's setup applies; the single-quoted snippets rely on its
     * lenient parsing.
     */
    static <T> T json(String s, Class<T> type) {
        return JsonParseHelper.getGson().fromJson(s, type);
    }

    static ArticleViewItem item(String s) {
        return json(s, ArticleViewItem.class);
    }

    static BranchItem branch(String s) {
        return json(s, BranchItem.class);
    }

    static MainMenuItem menu(String s) {
        return json(s, MainMenuItem.class);
    }

    @Test
    public void articleViewItemRules() throws Exception {
        TestServer.newUser(); // the server's styles
        // Hyphens in type names map to underscores, and an unknown name becomes unknown.
        assertEquals(Type.msg_plain, item("{type:'msg-plain'}").getType());
        assertEquals(Type.field_text, item("{type:'field-text'}").getType());
        assertEquals(Type.unknown, item("{type:'nope'}").getType());
        // With the selected state active, the final style is "selected" alone: no card width, its
        // own color, and the radius of its parent style.
        StyleItem s = item("{style:'card',selected_state:{active:'1',style:'selected'}}").getFinalStyle();
        assertEquals(0, s.getWidthInPixels()); // replaced, not merged with card
        assertEquals(0xffffcc00, (int) s.getBackgroundColor());
        assertEquals(4, s.getRadiusInPixels()); // selected's parent base
        // Inactive, the card style applies, with width 280 and a white background.
        s = item("{style:'card',selected_state:{active:'0',style:'selected'}}").getFinalStyle();
        assertEquals(280, s.getWidthInPixels());
        assertEquals(Color.WHITE, (int) s.getBackgroundColor());
        // A row's children come from row_content, not items; a column has none; a div uses items;
        // a swipe uses swipe_content.
        assertEquals(1, item("{type:'row',row_content:[{}],items:[{},{}]}").getChildren().size());
        assertNull(item("{type:'column',items:[{}]}").getChildren());
        assertEquals(2, item("{type:'div',items:[{},{}],swipe_content:[{}]}").getChildren().size());
        assertEquals(1, item("{type:'swipe',swipe_content:[{}]}").getChildren().size());
        // Right is taken over the others here and up over down, while prev and back ids alone give
        // null.
        assertEquals("r", item("{leftswipeid:'',downswipeid:'d',upswipeid:'u',rightswipeid:'r'}").getFirstSwipeId());
        assertEquals("u", item("{downswipeid:'d',upswipeid:'u'}").getFirstSwipeId());
        assertNull(item("{prevswipeid:'p',backswipeid:'b'}").getFirstSwipeId());
        // The tooltip color is read from tooltip_color, not thumb_color.
        assertEquals(Color.RED, (int) item("{tooltip_color:'#ff0000',thumb_color:'#00ff00'}").getTooltip_color());
    }

    @Test
    public void branchAndConfigRules() {
        // A branch with only an id and a checksum counts as checksum-only; a name breaks that.
        assertTrue(branch("{id:'b',checksum:'c'}").hasOnlyChecksum());
        assertFalse(branch("{id:'b',checksum:'c',name:'n'}").hasOnlyChecksum());
        // A branch with no visibility counts as visible, and of the listed values only "always"
        // does.
        assertTrue(branch("{}").isVisibleInMainMenu());
        assertTrue(branch("{visibility_in_listing:'always'}").isVisibleInMainMenu());
        for (String v : new String[] {"triggered_sidemenu", "always_sidemenu", "always_hidden"})
            assertFalse(branch("{visibility_in_listing:'" + v + "'}").isVisibleInMainMenu());
        // Counting backwards, 3 - 5 gives -2, and the second call leaves it at -2.
        BranchItem b = branch("{count_backwards:'1',count_backwards_num:3}");
        b.decreaseBackwardPointsIfPossible(5);
        b.decreaseBackwardPointsIfPossible(1);
        assertEquals(-2, b.getCountBackwardsNum());
        // With count_backwards off, the count stays at 3.
        b = branch("{count_backwards:'0',count_backwards_num:3}");
        b.decreaseBackwardPointsIfPossible(1);
        assertEquals(3, b.getCountBackwardsNum());
        // Loaded actions keep the JSON key order, a2 first, and a second conversion returns the
        // same list.
        b = branch("{actions:{a2:{action_id:'a2'},a1:{action_id:'a1'}}}");
        b.convertToLoadedActions();
        List<ActionItem> loaded = b.getLoadedActions();
        assertEquals("a2", loaded.get(0).getActionId());
        assertEquals(2, loaded.size());
        b.convertToLoadedActions();
        assertSame(loaded, b.getLoadedActions());
        // A branch with no actions gives an empty list, not null.
        b = branch("{}");
        b.convertToLoadedActions();
        assertTrue(b.getLoadedActions().isEmpty());
        assertFalse(json("{cdn_endpoint:'http'}", ConfigItem.class).hasCdn());
        assertTrue(json("{cdn_endpoint:'http://c'}", ConfigItem.class).hasCdn());
        assertFalse(json("{}", ConfigItem.class).hasCdn());
        // Only "1" turns the flag on; "true" does not.
        assertTrue(json("{force_main_menu_refresh:'1'}", ConfigItem.class).getForceMainMenuRefresh());
        assertFalse(json("{force_main_menu_refresh:'true'}", ConfigItem.class).getForceMainMenuRefresh());
    }

    @Test
    public void refreshFlagsAndCacheKeys() throws Exception {
        TestServer.newUser(); // the server's branches
        // loader_off turns the refresh animation off, and for open-tab the tab comes from
        // action_config rather than tab_id.
        RefreshActionFlags f = menu("{loader_off:'1',cache_expiry_time:'60',action:'open-tab',action_config:'t2',tab_id:'x'}").createRefreshActionFlags();
        assertFalse(f.refreshAnimation);
        assertEquals(60, f.cache_expiry_time);
        assertEquals("t2", f.tabId);
        // Without an action, tab_id is used and the animation stays on.
        f = menu("{tab_id:'x'}").createRefreshActionFlags();
        assertTrue(f.refreshAnimation);
        assertEquals("x", f.tabId);
        BranchItem b1 = AppData.getBranchWithId("b1");
        FragmentArticleView fragment = FragmentArticleView.newInstance(b1, AppData.findActionWithId(b1, "a11"));
        fragment.refreshAfterOpenMenuId = "m9";
        // The key joins the menu id, the fragment's play action p11 and its refreshAfterOpenMenuId
        // with semicolons: "m;p11;m9".
        f = menu("{id:'m',use_dynamic_content:'1'}").createRefreshParamsForDynamicContent(fragment);
        assertEquals("p11", f.playActionId);
        assertEquals("m;p11;m9", f.cache_key);
        // Without a fragment no cache key is built.
        assertNull(menu("{id:'m'}").createRefreshParamsForDynamicContent(null).cache_key);

        // A current activity lets the unknown-action dialog below be shown.
        AppData.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Opening a12 takes its play action p12 and tab "-1", and the key names the menu, the
        // fragment's play action and its branch.
        f = RefreshActionFlags.createParamsForSyncOpenRefresh(menu("{id:'m_open',action_config:'a12'}"), fragment);
        assertEquals("p12", f.playActionId);
        assertEquals("-1", f.tabId);
        assertTrue(f.update_cache);
        assertEquals("m:m_open;ra:p11;rb:b1", f.getCacheKey());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An unknown action shows a dialog once the looper runs and leaves an empty play action;
        // disable_cache turns update_cache off.
        f = RefreshActionFlags.createParamsForSyncOpenRefresh(menu("{action_config:'zz',disable_cache:'1'}"), fragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown action", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", f.playActionId);
        assertFalse(f.update_cache);
        // getCacheKey falls back to the context when cache_key is null or empty.
        f.setContext("ctx");
        assertEquals("ctx", f.getCacheKey());
        f.cache_key = "k";
        assertEquals("k", f.getCacheKey());
        f.cache_key = "";
        assertEquals("ctx", f.getCacheKey());
        // Clears the activity so later tests don't see it.
        AppData.setCurrentActivity(null);
    }
}
