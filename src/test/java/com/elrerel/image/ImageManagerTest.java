/*
 * Tests ImageManager's loading, caching and delivery of bitmaps. Blank PNGs of known sizes are
 * written to temp files and loaded scaled, which checks cropping, aspect-ratio fill-in, sample
 * sizes and cache hits. The tests also check that a missing encrypted file gives null, and that
 * concurrent addBitmap calls lose no entries. The threaded loads post their bitmap to waiting
 * ImageViews through the main looper, for plain files and for a file encrypted with
 * DefaultValues.ENCRYPTION_KEY.
 */
package com.elrerel.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elrerel.AppTest;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.DefaultValues;
import com.elrerel.schoolpraatspipenzo.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
    private StartActivity activity;

    @Before
    public void start() {
        activity = AppTest.start();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed to PNG; the quality value is ignored by the lossless PNG
        // format.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String file(byte[] content) throws Exception {
        // Each call writes a new temp file, so every test gets its own path and cache key.
        File file = File.createTempFile("afbeelding", ".png");
        Files.write(file.toPath(), content);
        return file.getAbsolutePath();
    }

    @Test
    public void scaledLoadsAreCroppedToSizeAndCached() throws Exception {
        String path = file(png(400, 200));
        // A 400x200 image asked for at 100x100 comes back as an exact 100x100, cropped rather than
        // stretched.
        Bitmap bitmap = ImageManager.fetchBitmapScaled(path, 100, 100, false);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The second request returns the same cached instance.
        assertSame(bitmap, ImageManager.fetchBitmapScaled(path, 100, 100, false));
        // A missing height follows the aspect ratio.
        assertEquals(50, ImageManager.fetchBitmapScaledUncached(path, 100, 0, false).getHeight());
        // For 400x200 shown at 100x50 both sides shrink fourfold (400/100 = 200/50 = 4), so the
        // sample size is 4.
        assertEquals(4, ImageManager.calculateInSampleSize(ImageManager.getBitmapImageOptions(path), 100, 50));
    }

    @Test
    public void encryptedFileThatIsMissingGivesNoImage() throws Exception {
        String missing = new File(BaseModel.getCacheDir(), "weg.png").getAbsolutePath();
        // With both extra flags set, a missing file yields null rather than an exception.
        assertNull(ImageManager.fetchBitmapScaled(missing, 100, 100, false, true, true));
    }

    @Test
    public void cacheKeepsEveryImageAddedFromManyThreadsAtOnce() throws Exception {
        // One shared bitmap is enough; only the keys differ between threads.
        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            final int thread = t;
            threads[t] = new Thread(() -> {
                // 8 threads times 5000 keys gives 40000 concurrent adds, and every key must be
                // found afterwards.
                for (int i = 0; i < 5000; i++) {
                    ImageManager.addBitmap(thread + "/" + i, bitmap);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        for (int t = 0; t < threads.length; t++) {
            for (int i = 0; i < 5000; i++) {
                assertTrue(ImageManager.isBitmapAlreadyLoaded(t + "/" + i));
            }
        }
        // Empties the static cache so the 40000 entries do not carry over into other tests.
        ImageManager.clearMemoryCache();
    }

    @Test
    public void threadedLoadPutsTheBitmapIntoEveryWaitingView() throws Exception {
        final String path = file(png(300, 300));
        final ImageView first = new ImageView(activity);
        final ImageView second = new ImageView(activity);
        // Two requests for the same path and size, so the second can join the first's load, and
        // both views must get the result.
        ImageManager.fetchBitmapScaledThreaded(path, 30, 30, false, first);
        ImageManager.fetchBitmapScaledThreaded(path, 30, 30, false, second);

        AppTest.await(() -> {
            // The bitmap is handed to views through the main looper, so pending work is run before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            return second.getDrawable() != null && first.getDrawable() != null;
        });
        assertEquals(30, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
        // The key is path + width + height, for example ".../afbeelding.png3030". Once the bitmap
        // is delivered, no views are left waiting under it.
        assertNull(ImageManager.getImageViewsForFileIdentifier(path + 30 + 30));
    }

    @Test
    public void encryptedFileIsDecryptedAndShown() throws Exception {
        // The file layout is Base64(IV followed by AES-CBC(Base64(PNG)))), built here so the
        // manager's decryption can be checked.
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DefaultValues.ENCRYPTION_KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        encrypted.write(iv);
        encrypted.write(cipher.doFinal(Base64.getEncoder().encode(png(80, 40))));
        String path = file(Base64.getEncoder().encode(encrypted.toByteArray()));

        final ImageView view = new ImageView(activity);
        // 20x10 has the same ratio as 80x40, so the result must be exactly 20 by 10.
        ImageManager.fetchBitmapScaledThreadedEncrypted(path, 20, 10, false, view);
        AppTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return view.getDrawable() != null;
        });
        assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(10, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
