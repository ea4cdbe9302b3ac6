/*
 * Robolectric tests of ImageLoaderUtils' static helpers: the thumbnail and secondary paths derived
 * from an image URL, word truncation, the background colour picked by a type string, and getImage
 * reading a bitmap through TheCacheUtils. The getImage test first stores a PNG in the cache, so
 * the helper can answer without the network. It then asks for a URL that was never stored and
 * expects the thumbnail failure picture. Native graphics mode makes Bitmap encoding and decoding
 * run real code, which the width checks depend on.
 */
package com.syrevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import com.syrevio.android.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderUtilsTest {

    /**
     * Robolectric builds the activity and takes it through setup. JUnit makes a new test instance
     * for each method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void thumbnailAndSecondaryPathsSitBesideTheImage() {
        String url = "http://host/files/image/123.jpg";
        assertEquals("http://host/files/image/Thumbnail/123_thumb.jpg",
                ImageLoaderUtils.thumbnailPath(url));
        assertEquals("http://host/files/image/Secondary/123_secondary.jpg",
                ImageLoaderUtils.secondaryPath(url));
    }

    @Test
    public void changeWordCutsAtTheLimit() {
        // A word as long as the limit comes back as its first three characters plus "...", while a
        // shorter word is returned unchanged.
        assertEquals("abc...", ImageLoaderUtils.changeWord("abcd", 4));
        assertEquals("ab", ImageLoaderUtils.changeWord("ab", 4));
    }

    @Test
    public void changeColorFollowsTheTypeOrder() {
        LinearLayout poi = new LinearLayout(activity);
        ImageLoaderUtils.changeColor(activity, poi, "不存在");
        // A new LinearLayout has no background, so null shows that the unmatched type left the
        // view untouched.
        assertNull(poi.getBackground());
        ImageLoaderUtils.changeColor(activity, poi, "好玩");
        assertEquals(activity.getResources().getColor(R.color.back_yellow),
                ((ColorDrawable) poi.getBackground()).getColor());
        // The same view is used again, and red replaces the yellow, so each call sets the colour
        // anew.
        ImageLoaderUtils.changeColor(activity, poi, "SOS");
        assertEquals(activity.getResources().getColor(R.color.back_red),
                ((ColorDrawable) poi.getBackground()).getColor());
    }

    @Test
    public void getImageReadsTheCacheAndAlternatesTheSize() throws Exception {
        TheCacheUtils cache = new TheCacheUtils(activity);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = "http://localhost:1/files/image/Thumbnail/5_thumb.png";
        // The file is stored under cache.getFileName(url), the name the test expects getImage to
        // look up.
        cache.writeFile(new ByteArrayInputStream(png.toByteArray()), cache.getFileName(url));

        int a = ImageLoaderUtils.getImage(url, cache, activity, 20, 20).getWidth();
        int b = ImageLoaderUtils.getImage(url, cache, activity, 20, 20).getWidth();
        // Two calls for the 40-pixel image at 20x20 give widths 19 and 21, in either order, so the
        // test holds whichever size the first call picks.
        assertTrue((a == 19 && b == 21) || (a == 21 && b == 19));

        // not cached and not downloadable: the thumbnail failure picture
        Bitmap failed = ImageLoaderUtils.getImage("http://localhost:1/files/none.png", cache,
                activity, 20, 20);
        Bitmap failure = ((BitmapDrawable) activity.getResources()
                .getDrawable(R.drawable.photo_thumb_failure)).getBitmap();
        assertEquals(failure.getWidth(), failed.getWidth());
    }
}
