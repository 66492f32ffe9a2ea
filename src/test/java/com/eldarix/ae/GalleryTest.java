/*
 * Starts the main screen through a kept link to action a12 and checks what it renders: a board div
 * whose children sit where their layouts put them and whose images are already on disk, and a
 * gallery of two titled cells. The test then adds a cell for a local image file, removes one cell
 * and reads the gallery's JSON form, so the adapter's add, remove and serialize calls run in that
 * order on shared state.
 */
package com.eldarix.ae;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.ae.Views.ArticleViewBackgroundDrawable;
import com.eldarix.ae.Views.Gallery.GalleryAdapter;
import com.eldarix.ae.models.AppData;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Scrolls to the cell at position, lets queued main-looper work run and returns that cell's
     * child-th view.
     */
    static View cellChild(RecyclerView gal, int position, int child) {
        gal.scrollToPosition(position); // a cell fills the gallery's width
        // Without idling, the scroll and bind stay queued and getChildAt(0) would still be the
        // earlier cell.
        shadowOf(Looper.getMainLooper()).idle();
        // Since one cell fills the width, child 0 of the RecyclerView is the cell just scrolled
        // to.
        return ((ViewGroup) gal.getChildAt(0)).getChildAt(child);
    }

    @Test
    public void a12RendersGalleryCellsAndBoard() throws Exception {
        TestServer.newUser();
        // A 7x3 image saved as PNG in the app's files directory under the name "up1"; the added
        // cell loads it by that name, and its width 7 is checked below.
        Bitmap img = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(AppData.getContext().getFilesDir(), "up1"))) {
            img.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // ActivityMain reads this kept link as it starts and opens action a12.
        CustomApplication.deepLinkUrl = Uri.parse("ae://open?action_id=a12");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        View root = main.get().getWindow().getDecorView();
        View board = TestServer.find(root, "board"); // a div: children placed by their layout in 300x120
        assertEquals(40, TestServer.find(board, "board_text").getBottom());
        assertEquals(250, TestServer.find(board, "board_pic").getLeft());
        // The first run downloaded the images, so they show with no refresh.
        assertTrue(((ArticleViewBackgroundDrawable) board.getBackground()).hasBackgroundImage());
        assertNotNull(((ImageView) TestServer.find(board, "board_pic")).getDrawable());
        RecyclerView gal = (RecyclerView) TestServer.find(root, "gal");
        GalleryAdapter adapter = (GalleryAdapter) gal.getAdapter();
        // Both cells come from the action's gallery data.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Red", ((TextView) cellChild(gal, 0, 0)).getText().toString());
        assertEquals("Blue", ((TextView) cellChild(gal, 1, 0)).getText().toString());
        assertEquals(8, ((BitmapDrawable) ((ImageView) cellChild(gal, 1, 1)).getDrawable()).getBitmap().getWidth());
        // Adds a third cell at index 2; the matching notifyItemInserted makes the RecyclerView
        // bind it.
        adapter.addImageWithName("up1");
        adapter.notifyItemInserted(2);
        ImageView image = (ImageView) cellChild(gal, 2, 1);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Index 3 is past the last of the three cells, so nothing is removed and false comes back.
        assertFalse(adapter.removeItemAt(3));
        // Removing "Red" at index 0 leaves Blue, then the added image.
        assertTrue(adapter.removeItemAt(0));
        JsonArray data = JsonParser.parseString(adapter.getDataAsJsonString()).getAsJsonArray();
        assertEquals(2, data.size());
        assertEquals("Blue", data.get(0).getAsJsonObject().get("title").getAsString());
        // A cell added from a file serializes as just its imageid, with no title.
        assertEquals(JsonParser.parseString("{\"imageid\":\"up1\"}"), data.get(1));
        main.destroy();
    }
}
