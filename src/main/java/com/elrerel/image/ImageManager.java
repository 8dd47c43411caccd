package com.elrerel.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Base64;
import android.widget.ImageView;

import com.elrerel.callCollector.Encryptor;
import com.elrerel.defaultClasses.BaseModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ImageManager {
    private static ExecutorService threadPool;
    private final static Object lockObject = new Object();
    private static int maxBitmapSize;
    private static final float MAX_PERCENTAGE_MEMORY_TO_USE = 0.5f;
    private static final float MAX_PERCENTAGE_MEMORY_TO_USE_DECRYPTED = 0.3f;

    static {
        // The static block runs before the later field declarations are reached. Those
        // declarations have no initializers, so the values set here remain.
        setMaxBitmapSize();
        // The caches are read and written from the UI thread and the pool's threads at once.
        bitmaps = new ConcurrentHashMap<String, Bitmap>();
        drawables = new ConcurrentHashMap<String, Drawable>();
        imageData = new ConcurrentHashMap<String, byte[]>();
        runtime = Runtime.getRuntime();
        filesAlreadyInQueue = Collections.synchronizedList(new ArrayList<String>());
        imageViewsInQueueForFile = Collections.synchronizedMap(new HashMap<String, ArrayList<ImageView>>());
    }

    private static Map<String, Bitmap> bitmaps;
    private static Map<String, Drawable> drawables;
    private static Map<String, byte[]> imageData;
    private static Runtime runtime;
    private static List<String> filesAlreadyInQueue;
    private static Map<String, ArrayList<ImageView>> imageViewsInQueueForFile;

    public static void addBitmap(String key, Bitmap bitmap) {
        checkIfMemoryIsBelowLimit();
        bitmaps.put(key, bitmap);
    }

    public static void addDrawable(int resId, Drawable drawable) {
        addDrawable(String.valueOf(resId), drawable);
    }

    public static void addDrawable(String key, Drawable drawable) {
        checkIfMemoryIsBelowLimit();
        drawables.put(key, drawable);
    }

    public static void addImageData(String key, byte[] data) {
        checkIfMemoryIsBelowLimit();
        imageData.put(key, data);
    }

    /**
     * Finds the largest samplesize factor that can be applied to the given image
     * options object for it to be displayed in the specified dimensions.
     *
     * @param options the look at the bitmap, where the samplesize can be calculated for.
     * @param reqWidth the width that is required in the end.
     * @param reqHeight the height that is required in the end.
     * @return the smallest of the floored width and height ratios, at least 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // A requested size of 0 means there is no limit in that direction, so the largest texture
        // size found at start-up is used instead.
        if (reqWidth == 0) {
            reqWidth = maxBitmapSize;
        }

        if (reqHeight == 0) {
            reqHeight = maxBitmapSize;
        }
        int inSampleSize = 1;
        // Example: a 4000x3000 image at 1000x1000 gives floor ratios 4 and 3, so 3 is returned.
        // The smaller ratio keeps the decoded image at least as large as requested in both
        // directions. A negative size skips the calculation and returns 1.
        if (reqWidth > 0 && reqHeight > 0) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            float widthSampleSizeFactor = (float) width / reqWidth;
            float heightSampleSizeFactor = (float) height / reqHeight;

            int widthRatio = (int) Math.floor(widthSampleSizeFactor);
            int heightRatio = (int) Math.floor(heightSampleSizeFactor);

            inSampleSize = Math.min(widthRatio, heightRatio);
            // Ratios below 1 mean the image is smaller than requested, and a sample size under 1
            // is not meaningful, so the minimum is 1.
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }

    /**
     * Remove the bitmaps from the ram memory manually.
     *
     * Image manager does this when needed.
     */
    public static synchronized void clearMemoryCache() {
        try {
            for (Iterator<String> it = bitmaps.keySet().iterator(); it.hasNext(); ) {
                it.next();
                it.remove();
            }
            for (Iterator<String> it = drawables.keySet().iterator(); it.hasNext(); ) {
                Drawable drawable = drawables.get(it.next());
                // Clearing the callback detaches the drawable from any view it was last bound to,
                // so a cached drawable does not keep that view alive.
                drawable.setCallback(null);
                it.remove();
            }
            for (Iterator<String> it = imageData.keySet().iterator(); it.hasNext(); ) {
                it.next();
                it.remove();
            }
        } catch (NoSuchElementException e) {
        }
        // The maps are cleared again in case the loops above were interrupted.
        bitmaps.clear();
        drawables.clear();
        imageData.clear();
        System.gc();
    }

    public static Bitmap fetchBitmap(String path) {
        if (bitmaps.containsKey(path)) {
            return bitmaps.get(path);
        }
        // Not yet pre-loaded.
        Bitmap tmp = BitmapFactory.decodeFile(path);
        if (tmp != null) {
            addBitmap(path, tmp);
        }

        return tmp;
    }

    /**
     * Add the image on a thread to the queue and set it on the view. The image is not scaled.
     *
     * @param filePath the path to the image that should be loaded in the view.
     * @param view the view that will get the image when it is finished loading in the thread.
     */
    public static void fetchBitmapThreaded(final String filePath, final ImageView view) {
        if (view != null) {
            if (bitmaps.containsKey(filePath)) {
                view.setImageBitmap(bitmaps.get(filePath));
            }
            else {
                view.setTag(filePath);
                startTask(new Runnable() {

                    @Override
                    public void run() {
                        // The tag is checked before decoding. If the view was reused for another
                        // path meanwhile, the work is skipped.
                        if (view.getTag() == null || !view.getTag().equals(filePath)) {
                            return;
                        }
                        // This decodes at full size with no EXIF rotation.
                        final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null) {
                            addBitmap(filePath, bitmap);
                        }
                        // The tag is checked again after decoding. The view may have been rebound
                        // while the file was being read, and it must not get a stale image.
                        if (view.getTag() != null && view.getTag().equals(filePath)) {
                            if (BaseModel.getActivity() == null) {
                                return;
                            }
                            Runnable runToUi = new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            };
                            // ImageView may only be changed on the UI thread. Without an activity,
                            // the result is dropped, although the cache entry above is kept.
                            BaseModel.getActivity().runOnUiThread(runToUi);
                        }
                    }
                });
            }
        }
    }

    public static Bitmap fetchBitmapUncached(final String path) {
        if (bitmaps.containsKey(path)) {
            return bitmaps.get(path);
        }
        // Not yet pre-loaded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Load the image on a thread and set it on the view. The image is not scaled.
     *
     * @param filePath the path to the image that should be loaded in the view.
     * @param view the view that will get the image when it is finished loading in the thread.
     */
    public static void fetchBitmapUncachedThreaded(final String filePath, final ImageView view) {
        if (view != null) {
            if (bitmaps.containsKey(filePath)) {
                view.setImageBitmap(bitmaps.get(filePath));
            }
            else {
                view.setTag(filePath);
                startTask(new Runnable() {

                    @Override
                    public void run() {
                        if (view.getTag() == null || !view.getTag().equals(filePath)) {
                            return;
                        }
                        // This decodes at full size without adding the result to the cache.
                        final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (view.getTag() != null && view.getTag().equals(filePath)) {
                            if (BaseModel.getActivity() == null) {
                                return;
                            }
                            Runnable runToUi = new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            };
                            BaseModel.getActivity().runOnUiThread(runToUi);
                        }
                    }
                });
            }
        }
    }

    public static Bitmap fetchBitmapScaled(String path,
                                           int reqWidth, int reqHeight) {
        return fetchBitmapScaled(path, reqWidth, reqHeight, true, true, false);
    }

    /**
     * Loads the image from the given path, scales it
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found.
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param rotateScale when true the image scale is ignored - but the rotation is performed on the given image.
     * @return A Bitmap image, scaled and rotated according to the given settings.
     */
    public static Bitmap fetchBitmapScaled(String path,
                                           int reqWidth, int reqHeight,
                                           boolean rotateScale) {
        return fetchBitmapScaled(path, reqWidth, reqHeight, rotateScale, true, false);
    }

    /**
     * Scales the existing image according to the given settings.
     *
     * @param bitmap the bitmap to the image that should be loaded in the view (NEVER SCALE A BITMAP MULTIPLE TIMES)!
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param rotateScale when true the image scale is ignored - but the rotation is performed on the given image.
     * @param ei rotation info for the image stored in an exif interface.
     * @return A Bitmap image, scaled and rotated according to the given settings.
     */
    public static Bitmap fetchBitmapScaled(Bitmap bitmap,
                                           int reqWidth, int reqHeight,
                                           boolean rotateScale, ExifInterface ei) {

        // When rotateScale is true, only the EXIF rotation is applied, and reqWidth and reqHeight
        // are ignored.
        if (rotateScale) {
            if (bitmap != null && ei != null) {
                Matrix matrix = new Matrix();
                setExifRotationInMatrix(matrix, ei);
                // Rotation is done with a transformed copy, so width and height of the result are
                // already swapped for 90-degree orientations.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        else {
            if (bitmap != null) {
                // Check if we need to correct rotation.
                if (ei != null) {
                    Matrix matrix = new Matrix();
                    setExifRotationInMatrix(matrix, ei);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                // The larger of the two ratios is chosen so that the scaled image covers the
                // target in both directions. The overflow is then cropped evenly from both sides.
                // Example: a 400x200 bitmap at 100x100 gives ratios 0.25 and 0.5, so 0.5 is used.
                // The result is 200x100, and 50 px is cut from each side horizontally.
                float scaleFactor = reqWidth / (float) bitmap.getWidth();

                if (reqHeight / (float) bitmap.getHeight() > scaleFactor) {
                    // Bitmap shorter than required.
                    scaleFactor = reqHeight / (float) bitmap.getHeight();
                }

                // With a 0 dimension, scaleFactor was taken from the other dimension. The missing
                // size then follows the aspect ratio, capped at the screen size.
                if (reqWidth == 0) {
                    reqWidth = (int) (bitmap.getWidth() * scaleFactor);
                    if (reqWidth > BaseModel.getWidthOfTheScreen()) {
                        reqWidth = BaseModel.getWidthOfTheScreen();
                    }
                }

                if (reqHeight == 0) {
                    reqHeight = (int) (bitmap.getHeight() * scaleFactor);
                    if (reqHeight > BaseModel.getHeightOfTheScreen()) {
                        reqHeight = BaseModel.getHeightOfTheScreen();
                    }
                }

                // Crop necessary parts to fit the given dimensions.
                float croppedPixelsX = 0;
                float croppedPixelsY = 0;
                float resizedWidth = bitmap.getWidth() * scaleFactor;
                float resizedHeight = bitmap.getHeight() * scaleFactor;
                if (resizedWidth > reqWidth) {
                    croppedPixelsX = (resizedWidth - reqWidth) / 2;
                }

                if (resizedHeight > reqHeight) {
                    croppedPixelsY = (resizedHeight - reqHeight) / 2;
                }

                Bitmap scaledBitmap = Bitmap.createBitmap(reqWidth,
                        reqHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(scaledBitmap);
                Matrix matrix = new Matrix();
                matrix.preScale(scaleFactor, scaleFactor);

                // Do the actual cropping (negative).
                matrix.postTranslate(croppedPixelsX * -1, croppedPixelsY * -1);

                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                canvas.drawBitmap(bitmap, matrix, paint);

                bitmap = scaledBitmap;
            }
        }

        System.gc();

        return bitmap;
    }

    public static Bitmap fetchBitmapScaled(String path,
                                           int reqWidth, int reqHeight,
                                           boolean rotateScale, boolean cacheBitmap, boolean encrypted) {
        // The cache key is the path with the two requested sizes appended, so "a.jpg" at 100x200
        // is stored as "a.jpg100200". The threaded variant builds the same identifier, so both
        // share entries.
        if (bitmaps.containsKey(path + reqWidth + reqHeight) && cacheBitmap) {
            return bitmaps.get(path + reqWidth + reqHeight);
        }

        byte[] imageFileData = null;
        // Encrypted files are read and decrypted once, and the decoded bytes are then used for
        // both the bounds pass and the real decode.
        if (encrypted) {
            imageFileData = getImageByteData(path);
            // A file that can't be read gives no image.
            if (imageFileData == null) {
                return null;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ExifInterface ei = null;
        if (encrypted) {
            BitmapFactory.decodeByteArray(imageFileData, 0, imageFileData.length, options);
        }
        else {
            try {
                ei = new ExifInterface(path);
            }
            catch (IOException e) {
                // Without exif data the image is not rotated.
            }
            BitmapFactory.decodeFile(path, options);
        }
        // Check if we first need to "switch" width and height before we can scale it properly to the ratio of the screen.
        if (shouldSwitchWidthAndHeight(ei)) {
            int temp = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = temp;
        }
        // A file whose size can't be read gives no image, as decoding it would.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // A missing dimension is derived from the aspect ratio of the image.
        if (reqWidth == 0) {
            reqWidth = (options.outWidth * reqHeight) / options.outHeight;
        }
        if (reqHeight == 0) {
            reqHeight = (options.outHeight * reqWidth) / options.outWidth;
        }
        // The sample size only sets a coarse power of downsampling during decode. The exact size
        // comes from the bitmap overload, which scales and crops to reqWidth x reqHeight.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // Decode the subsampled image, then rotate and scale it.
        Bitmap bitmap = null;
        // Encrypted images carry no ExifInterface here, so they are never rotated.
        if (encrypted) {
            bitmap = fetchBitmapScaled(BitmapFactory.decodeByteArray(imageFileData, 0, imageFileData.length, options),
                    reqWidth, reqHeight, rotateScale, null);
        }
        else {
            bitmap = fetchBitmapScaled(BitmapFactory.decodeFile(path, options), reqWidth, reqHeight, rotateScale, ei);
        }

        if (bitmap != null && cacheBitmap) {
            addBitmap(path + reqWidth + reqHeight, bitmap);
        }
        System.gc();

        return bitmap;
    }

    /**
     * Scales the image on a thread
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found.
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param view the view where the image should be placed (when it's finished loading).
     */
    public static void fetchBitmapScaledThreaded(String path,
                                                 int reqWidth, int reqHeight,
                                                 ImageView view) {
        fetchBitmapScaledThreaded(path, reqWidth, reqHeight, true, true, view, false);
    }

    /**
     * Scales the image on a thread
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found (encrypted image file).
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param view the view where the image should be placed (when it's finished loading).
     */
    public static void fetchBitmapScaledThreadedEncrypted(String path,
                                                          int reqWidth, int reqHeight,
                                                          ImageView view) {
        fetchBitmapScaledThreaded(path, reqWidth, reqHeight, true, true, view, true);
    }

    /**
     * Scales the image on a thread
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found.
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param rotateScale when true the image scale is ignored - but the rotation is performed on the given image.
     * @param view the view where the image should be placed (when it's finished loading).
     */
    public static void fetchBitmapScaledThreaded(String path,
                                                 int reqWidth, int reqHeight,
                                                 boolean rotateScale, ImageView view) {
        fetchBitmapScaledThreaded(path, reqWidth, reqHeight, rotateScale, true, view, false);
    }

    /**
     * Scales the image on a thread
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found (encrypted image file).
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param rotateScale when true the image scale is ignored - but the rotation is performed on the given image.
     * @param view the view where the image should be placed (when it's finished loading).
     */
    public static void fetchBitmapScaledThreadedEncrypted(String path,
                                                          int reqWidth, int reqHeight,
                                                          boolean rotateScale, ImageView view) {
        fetchBitmapScaledThreaded(path, reqWidth, reqHeight, rotateScale, true, view, true);
    }

    /**
     * Scales the image using the threadpool of ImageManager,
     * and rotates according to the rotation info present in the image file.
     *
     * @param path the path where the image can be found.
     * @param reqWidth required width.
     * @param reqHeight required height.
     * @param rotateScale when true the image scale is ignored - but the rotation is performed on the given image.
     * @param cache when true the scaled image is taken from and stored in the memory cache.
     * @param view the view where the image should be placed (when it's finished loading).
     * @param encrypted when true the image file is encrypted.
     */
    public static void fetchBitmapScaledThreaded(final String path,
                                                 final int reqWidth, final int reqHeight,
                                                 final boolean rotateScale, final boolean cache,
                                                 final ImageView view,
                                                 final boolean encrypted) {
        final String identifier = path + reqWidth + reqHeight;
        if (bitmaps.containsKey(identifier) && cache && view != null) {
            // The tag is set even on a cache hit, so a running task for an older path sees that
            // the view now belongs to this one.
            view.setTag(path);
            view.setImageBitmap(bitmaps.get(identifier));
        }
        else {
            // The lock makes the check-and-add on the queue atomic. Two callers for the same
            // identifier then never both start a decode.
            synchronized (lockObject) {
                // If it's not in queue, it will start a Runnable (request an image from a thread).
                // Otherwise the view is linked to the identifier, so it gets the image once the running request is done.
                if (filesAlreadyInQueue != null && !filesAlreadyInQueue.contains(identifier)) {
                    if (view != null) {
                        // Save where the request has came from.
                        view.setTag(path);
                    }

                    // Keep track of what's already started.
                    filesAlreadyInQueue.add(identifier);
                    startTask(new ImageRunnable(path, reqWidth, reqHeight, rotateScale, cache, view, encrypted));
                }
                else {
                    // It's in queue already.
                    if (view != null) {
                        // Save where the request has came from.
                        view.setTag(path);
                    }

                    // add view to map for link with image data.
                    ArrayList<ImageView> viewArray = imageViewsInQueueForFile.get(identifier);
                    if (viewArray == null) {
                        viewArray = new ArrayList<ImageView>(5);
                        imageViewsInQueueForFile.put(identifier, viewArray);
                    }
                    // A view appears at most once per identifier. A null view can also be stored
                    // when the caller passed none.
                    if (!viewArray.contains(view)) {
                        viewArray.add(view);
                    }
                }
            }
        }
    }

    public static Bitmap fetchBitmapScaledUncached(String path,
                                                   int reqWidth, int reqHeight) {
        return fetchBitmapScaled(path, reqWidth, reqHeight, true, false, false);
    }

    public static Bitmap fetchBitmapScaledUncached(String path,
                                                   int reqWidth, int reqHeight,
                                                   boolean rotateScale) {
        return fetchBitmapScaled(path, reqWidth, reqHeight, rotateScale, false, false);
    }

    public static Drawable fetchDrawable(String key) {
        if (drawables.containsKey(key)) {
            return drawables.get(key);
        }
        return null;
    }

    public static Drawable fetchDrawableResource(int resId) {
        final String key = String.valueOf(resId);
        if (drawables.containsKey(key)) {
            return drawables.get(key);
        }
        // Not yet pre-loaded.
        Drawable tmp = BaseModel.getActivity().getResources().getDrawable(resId);
        if (tmp != null) {
            addDrawable(key, tmp);
        }

        return tmp;
    }

    public static BitmapFactory.Options getBitmapImageOptions(String path) {
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        // The image will not be added to memory, we only get the options data.
        imageOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth, outHeight and outMimeType are filled. The pixels
        // are never allocated.
        BitmapFactory.decodeFile(path, imageOptions);

        return imageOptions;
    }

    /**
     * @return the identifiers of the images that are already being loaded.
     */
    public static List<String> getFilesAlreadyInQueue() {
        return filesAlreadyInQueue;
    }

    /**
     * Removes the views linked to the identifier from the map.
     * @return the ImageView objects, belonging to the identifier,
     * of which the images were already being loaded before.
     */
    public static ArrayList<ImageView> getImageViewsForFileIdentifier(String identifier) {
        if (imageViewsInQueueForFile != null) {
            // Removing rather than reading hands each list of waiting views out only once.
            return imageViewsInQueueForFile.remove(identifier);
        }

        return null;
    }

    public static boolean isBitmapAlreadyLoaded(String path) {
        return bitmaps.containsKey(path);
    }

    /**
     * Shuts down the thread pool of ImageManager.
     */
    public static void onAppClose() {
        if (threadPool != null) {
            // shutdown lets already submitted decodes finish but accepts no new ones. A later
            // request creates a new pool.
            threadPool.shutdown();
            threadPool = null;
        }
        // Remove all memories of filePaths that are in queue.
        if (filesAlreadyInQueue != null) {
            // Views waiting in imageViewsInQueueForFile are not cleared here.
            filesAlreadyInQueue.clear();
        }
    }

    public static synchronized void removeBitmap(String key) {
        if (bitmaps.containsKey(key)) {
            // The bitmap is only dropped from the cache and is not recycled, so views still
            // showing it keep working.
            bitmaps.remove(key);
        }
    }

    public static void removeDrawable(int resId) {
        removeDrawable(String.valueOf(resId));
    }

    public static synchronized void removeDrawable(String key) {
        if (drawables.containsKey(key)) {
            drawables.remove(key);
        }
    }

    private static synchronized void checkIfMemoryIsBelowLimit() {
        // The limit is half of the maximum heap measured as used heap. For example, with maxMemory
        // 256 MB, eviction starts above 128 MB used. A single call can evict many entries, because
        // it recurses until usage is below the limit or the maps are empty. Removals all hold the
        // class lock, so a map found not empty here stays so until its entry is removed.
        if (runtime.maxMemory() * MAX_PERCENTAGE_MEMORY_TO_USE < runtime.totalMemory() - runtime.freeMemory()) {
            // Max of 50% will be used.
            try {
                long totalSize = 0;
                if (bitmaps.size() > 0) {
                    // Map order is unspecified, so an arbitrary bitmap is evicted, not the
                    // oldest one. Bitmaps go first, then drawables, and only then decrypted data.
                    bitmaps.remove(bitmaps.keySet().iterator().next());
                    System.gc();
                    // Max of 50% reached?
                    checkIfMemoryIsBelowLimit();
                } else if (drawables.size() > 0) {
                    drawables.remove(drawables.keySet().iterator().next());
                    System.gc();
                    // Max of 50% reached?
                    checkIfMemoryIsBelowLimit();
                } else if (imageData.size() > 0) {
                    for (String key : imageData.keySet()) {
                        totalSize += imageData.get(key).length;
                    }
                    // Decrypted data is trimmed only to 30 percent of the maximum heap by its own
                    // byte count, not by used heap. For example, with 256 MB, entries are removed
                    // until at most about 76.8 MB remain. The recursion stops here.
                    if (totalSize > runtime.maxMemory() * MAX_PERCENTAGE_MEMORY_TO_USE_DECRYPTED) {
                        ArrayList<String> keysToBeRemoved = new ArrayList<>();
                        // Keys are collected first and removed after the loop, because removing
                        // while iterating keySet would break the iterator.
                        for (String key : imageData.keySet()) {
                            if (totalSize > runtime.maxMemory() * MAX_PERCENTAGE_MEMORY_TO_USE_DECRYPTED) {
                                totalSize -= imageData.get(key).length;
                                keysToBeRemoved.add(key);
                            } else {
                                break;
                            }
                        }
                        if (keysToBeRemoved.size() > 0) {
                            for (String key : keysToBeRemoved) {
                                imageData.remove(key);
                            }
                        }
                        keysToBeRemoved.clear();
                        // The decrypted data now uses at most MAX_PERCENTAGE_MEMORY_TO_USE_DECRYPTED of the max memory.
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    private static byte[] getImageByteData(String path) {
        byte[] imageFileBytes = null;

        if (imageData.containsKey(path)) {
            imageFileBytes = imageData.get(path);
        }
        else {
            // Open a file as a file input stream, which is closed again on every path.
            try (FileInputStream fileInputStream = new FileInputStream(new File(path))) {
                // As the file is opened, allocate a byte array with the size of the entire file.
                imageFileBytes = new byte[fileInputStream.available()];
                // Read the entire file to the imageFileBytes array.
                byte[] byteRemains = new byte[4096];
                int totalbytes = 0;
                while (true) {
                    int nread = fileInputStream.read(byteRemains);
                    if (nread < 0) {
                        break;
                    }
                    System.arraycopy(byteRemains, 0, imageFileBytes, totalbytes, nread);
                    totalbytes += nread;
                }
                // The file content is turned into a String, decrypted, and then Base64-decoded.
                // Only the decoded image bytes are cached, keyed by path.
                byte[] data = Base64.decode(Encryptor.decryptDataStringInByteOut(new String(imageFileBytes)), Base64.DEFAULT);
                addImageData(path, data);
                imageFileBytes = data;
            }
            catch (IOException e) {
                e.printStackTrace();
                imageFileBytes = null;
            }
        }
        return imageFileBytes;
    }

    private static void setExifRotationInMatrix(Matrix matrix, ExifInterface ei) {
        if (matrix == null || ei == null) {
            return;
        }
        // A missing orientation tag reads as UNDEFINED and falls to the default branch, so there
        // is no transform.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Rotate the image using the Matrix.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                // setRotate and setScale replace any earlier content of the matrix, so callers
                // must pass a fresh or reset matrix.
                matrix.setRotate(90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                matrix.setRotate(180);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                matrix.setRotate(-90);
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {

                matrix.setScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {

                // A vertical flip is a 180-degree rotation followed by a horizontal mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {

                // The transpose and transverse cases are 90-degree rotations plus a mirror, which
                // is why shouldSwitchWidthAndHeight also returns true for them.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE: {

                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }
    }

    /**
     * This is true exactly for the orientations whose matrix above contains a 90-degree rotation.
     */
    private static boolean shouldSwitchWidthAndHeight(ExifInterface ei) {
        if (ei == null) {
            return false;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Orientations that rotate by 90 degrees swap width and height.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                return true;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                return true;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                return true;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                return true;
            }
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }

        return false;
    }

    /**
     * The pool is created on first use and recreated after onAppClose has set it to null. At most
     * 8 images decode at once.
     */
    private static void startTask(Runnable runnable) {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(8, new ImageThreadFactory());
        }
        threadPool.submit(runnable);
    }

    private static void setMaxBitmapSize() {
        // This runs from the static initializer, before the caches exist.
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] numConfig = new int[1];
        egl.eglGetConfigs(display, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglGetConfigs(display, configs, numConfig[0], numConfig);

        int[] value = new int[1];
        int maxSize = 0;
        // The largest pbuffer width over all configs is used as the upper bound for a requested
        // size.
        for (int i = 0; i < numConfig[0]; i++)
        {
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);

            if (maxSize < value[0])
                maxSize = value[0];
        }

        egl.eglTerminate(display);

        // Use at least 1024.
        maxBitmapSize = Math.max(maxSize, 1024);
    }
}
