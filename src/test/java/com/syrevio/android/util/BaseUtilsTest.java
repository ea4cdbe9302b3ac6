package com.syrevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void serverBaseComesFromTheSystemProperty() {
        System.setProperty("syrevio.server", "http://localhost:9000/");
        try {
            SysConstantUtils c = new SysConstantUtils();
            assertEquals("http://localhost:9000/", c.getIP());
            assertEquals("http://localhost:9000/services/FilterDataService",
                    c.getFILTERDATA_SERVICERUL());
        } finally {
            System.clearProperty("syrevio.server");
        }
        assertEquals("http://localhost:8080/", new SysConstantUtils().getIP());
    }

    @Test
    public void cacheStringsRoundTripAndSuffixMatchesGif() throws Exception {
        TheCacheUtils cache = new TheCacheUtils(RuntimeEnvironment.getApplication());
        assertNull(cache.readStr("pwd"));
        cache.writeStr("pwd", "秘密123");
        assertEquals("秘密123", cache.readStr("pwd"));
        cache.deleteStr("pwd");
        assertNull(cache.readStr("pwd"));

        assertEquals(new SysConstantUtils().getSUFFIX_GIF(),
                cache.getSuffix("http://host/files/image/1.gif"));
        assertFalse(cache.getSuffix("/sdcard/a.b/1.png").equals(new SysConstantUtils().getSUFFIX_GIF()));
    }

    @Test
    public void compressScalesWidePicturesDownToTheWidthInANewFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wide = new File(dir, "wide.png");
        FileOutputStream fos = new FileOutputStream(wide);
        Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();

        String path = ImageCompress.getThumbUploadPath(wide.getPath(), 720);
        assertFalse(path.equals(wide.getPath()));
        assertTrue(wide.exists());
        Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(720, out.getWidth());
        assertEquals(450, out.getHeight());
    }
}
