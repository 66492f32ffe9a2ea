/*
 * Lays out a LayoutViewGroup of 200x100 with four children, three placed by a DivLayout parsed
 * from JSON and one with default params, then checks each child's frame.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;

import com.eldarix.ae.Views.LayoutViewGroup;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.models.DivLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutViewGroupTest {

    @Test
    public void placesChildrenByTheirDivLayout() {
        // Layout values are in dp; at density 1 the expected rects can be written in px.
        assertEquals(1f, Resources.getSystem().getDisplayMetrics().density, 0f); // mdpi: dp == px
        LayoutViewGroup group = new LayoutViewGroup(RuntimeEnvironment.getApplication());
        String[] layouts = {
            "{left:'10',top:'10',width:'100',height:'30'}",
            "{right:'10',bottom:'10',width:'40',height:'40'}",
            "{center:'10',middle:'0',width:'20',height:'10'}",
            null};
        for (String json : layouts) {
            View child = new View(RuntimeEnvironment.getApplication());
            // The fourth child, which has no layout, keeps this 30x20 minimum.
            child.setMinimumWidth(30);
            child.setMinimumHeight(20);
            if (json == null) group.addView(child);
            else group.addView(child, new LayoutViewGroup.LayoutParams(JsonParseHelper.getGson().fromJson(json, DivLayout.class)));
        }
        group.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        group.layout(0, 0, 200, 100);
        // First: left 10, top 10, plus 100x30. Second: left = 200 - 10 - 40 = 150, top = 100 - 10
        // - 40 = 50. Third: center and middle offset from the midpoint, left = 200/2 + 10 - 20/2 =
        // 100, top = 100/2 + 0 - 10/2 = 45. Fourth: at the origin at its minimum size.
        Rect[] expected = {new Rect(10, 10, 110, 40), new Rect(150, 50, 190, 90), new Rect(100, 45, 120, 55), new Rect(0, 0, 30, 20)};
        for (int i = 0; i < expected.length; i++) {
            View c = group.getChildAt(i);
            assertEquals(expected[i], new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
        }
    }
}
