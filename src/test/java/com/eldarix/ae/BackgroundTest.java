/*
 * Renders ArticleViewBackgroundDrawable into bitmaps from StyleItem JSON, with native graphics so
 * pixels are really drawn, and checks single pixels: fill, border and rounded corners under a
 * gradient, an image scaled as cover, contain or unscaled, and when the drawable is used at all.
 */
package com.eldarix.ae;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.eldarix.ae.Views.ArticleViewBackgroundDrawable;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.StyleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * Merges parent styles; a "parent" name is looked up in the loaded application settings.
     */
    static StyleItem style(String json) {
        return JsonParseHelper.getGson().fromJson(json, StyleItem.class).getStyleMergedWithParents();
    }

    static Bitmap draw(String json, int w, int h) {
        // The fresh bitmap is transparent, so undrawn pixels read 0.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ArticleViewBackgroundDrawable d = new ArticleViewBackgroundDrawable(style(json), false);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void colourBorderRadiusThenGradientOnTop() throws Exception {
        TestServer.newUser(); // the server's styles: selected (parent base), gradient
        Bitmap b = draw("{\"parent\":\"selected\"}", 40, 40);
        // (0,0) lies outside the rounded corner, so it stays transparent; (20,0) is on the top
        // border and (20,20) is the fill.
        assertEquals(0, b.getPixel(0, 0));
        assertEquals(Color.RED, b.getPixel(20, 0));
        assertEquals(0xffffcc00, b.getPixel(20, 20));
        b = draw("{\"parent\":\"gradient\",\"background_color\":\"#00ff00\"}", 100, 10);
        int left = b.getPixel(1, 5), right = b.getPixel(98, 5);
        assertTrue(Color.red(left) > 240 && Color.blue(left) < 16);
        assertTrue(Color.blue(right) > 240 && Color.red(right) < 16);
        // A green channel of 0 at the centre shows the red-to-blue gradient covers the green fill
        // completely.
        assertEquals(0, Color.green(b.getPixel(50, 5)));
    }

    @Test
    public void imageCoverContainTopCentre() throws Exception {
        Bitmap img = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888); // red | green | blue
        for (int x = 0; x < 60; x++)
            for (int y = 0; y < 20; y++) img.setPixel(x, y, x < 20 ? Color.RED : x < 40 ? Color.GREEN : Color.BLUE);
        File f = new File(AppData.getContext().getFilesDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            img.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String s = "{\"background_image\":\"" + f + "\",\"background_size\":\"";
        // Cover scales by max(20/60, 20/20) = 1 and centres the image, so image x 20..40 shows.
        Bitmap b = draw(s + "cover\"}", 20, 20); // the middle third fills it
        assertEquals(Color.GREEN, b.getPixel(2, 2));
        assertEquals(Color.GREEN, b.getPixel(17, 18));
        // Contain scales by 20/60 to about 20x6.7 at the top, and the white fill shows below it.
        b = draw(s + "contain\",\"background_color\":\"#ffffff\"}", 20, 20); // 20x6 at the top
        assertEquals(Color.RED, b.getPixel(2, 3));
        assertEquals(Color.BLUE, b.getPixel(17, 3));
        assertEquals(Color.WHITE, b.getPixel(10, 15));
        // The image keeps 60x20, centred in 100 wide; everything outside it stays transparent.
        b = draw(s + "none\"}", 100, 40); // unscaled at x 20..80
        assertEquals(0, b.getPixel(10, 5));
        assertEquals(Color.RED, b.getPixel(25, 5));
        assertEquals(Color.BLUE, b.getPixel(75, 5));
        assertEquals(0, b.getPixel(50, 30));
    }

    @Test
    public void whenTheDrawableIsUsedAndBadLinearColour() {
        // Any linear colour text, even an unparsable one, selects the drawable; an unparsable one
        // draws just the background colour.
        assertFalse(ArticleViewBackgroundDrawable.shouldUseArticleViewBackgroundDrawable(null));
        assertFalse(ArticleViewBackgroundDrawable.shouldUseArticleViewBackgroundDrawable(style("{\"background_color\":\"#ffffff\"}")));
        assertTrue(ArticleViewBackgroundDrawable.shouldUseArticleViewBackgroundDrawable(style("{\"background_color\":\"#ffffff\",\"background_linear_color\":\"x\"}")));
        assertEquals(Color.GREEN, draw("{\"background_color\":\"#00ff00\",\"background_linear_color\":\"{bad\"}", 10, 10).getPixel(5, 5));
    }
}
