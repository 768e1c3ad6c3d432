/*
 * Picks drawable icon ids for documents and folders, derives thumbnail URLs, decodes, downsamples
 * and rotates bitmaps, and configures the shared Universal Image Loader singleton. Every init
 * method first destroys a loader that is already initialized and then builds a fresh
 * configuration. initImageLoader and initImageLoaderForOffline take their default display options
 * from getDefaultDisplayImageOptionsBuilder. Both that builder and the init methods read the disk
 * cache size in megabytes from PreferenceUtils and compare the runtime's max heap with a 32 MiB
 * threshold to choose memory caching, scale type and thread count. The EXIF helpers return
 * orientation codes that applyOrientation turns into a rotation.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * The minimum max heap size in bytes for caching images in memory.
     **/
    private static final long IMAGE_LOADER_MEMORY_CACHE_THRESHOLD = 32 * 1024 * 1024;

    /**
     * Decks map to the study guide icon, or its purchased variant when UserUtils reports the id as
     * bought or the user is gold, or else to the deck icon. Files map by subtype. Any other type,
     * or a file with a null subtype, gets the unknown-file icon. docType must not be null, and
     * studyGuideId is read only for study guide decks.
     */
    public static int getDocumentIconId(DocumentBase.DOC_TYPE docType, DocumentBase.DOC_SUB_TYPE docSubType, int studyGuideId) {

        int iconId;
        if (docType.equals(DocumentBase.DOC_TYPE.DECK)) {
            if (docSubType == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE) {
                iconId = R.drawable.ic_studyguide;
                if (UserUtils.isDocumentPurchased(studyGuideId) || PreferenceUtils.isSBGold()) {
                    iconId = R.drawable.ic_studyguide_purchased;
                }
            } else {
                iconId = R.drawable.ic_deck;
            }
        } else if (docType.equals(DocumentBase.DOC_TYPE.FILE) && docSubType != null) {
            switch (docSubType) {
                case PIC:
                    iconId = R.drawable.ic_image;
                    break;
                case PDF:
                    iconId = R.drawable.ic_pdf;
                    break;
                case DOC:
                    iconId = R.drawable.ic_note;
                    break;
                case PPT:
                    iconId = R.drawable.ic_powerpoint;
                    break;
                case CODE:
                    iconId = R.drawable.ic_code;
                    break;
                case XLS:
                    iconId = R.drawable.ic_xls;
                    break;
                case VIDEO:
                    iconId = R.drawable.ic_movie;
                    break;
                case AUDIO:
                    iconId = R.drawable.ic_audio;
                    break;
                case ONENOTE:
                    iconId = R.drawable.ic_one_note;
                    break;                    
                case EVERNOTE:
                    iconId = R.drawable.ic_evernote;
                    break;                    
                default:
                    // Subtypes not listed above fall back to the note icon, the same one DOC uses.
                    iconId = R.drawable.ic_note;
                    break;
            }
        } else {
            iconId = R.drawable.ic_unknown_file;
        }
        return iconId;
    }

    /**
     * A group container wins over the name; otherwise only the exact name "My Backpack" gets the
     * backpack icon, and everything else gets the interest icon. containerType must not be null.
     */
    public static int getFolderIconId(String folderName, ContentNode.CONTAINER_TYPE containerType) {
        int iconId = R.drawable.ic_save_to_interest;
        if (containerType.equals(ContentNode.CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class;
        } else if (folderName != null && folderName.equals("My Backpack")) {
            iconId = R.drawable.ic_backpack_selected;
        }
        return iconId;
    }

    /**
     * A null node gets the interest icon, a group the class icon, a root folder with no parent the
     * backpack icon, and any nested folder the folder icon.
     */
    public static int getFolderIconId(FolderContentNode folderContentNode) {
        int iconId = R.drawable.ic_save_to_interest;
        if (folderContentNode == null) {
            iconId = R.drawable.ic_save_to_interest;
        } else if (folderContentNode.getContainerType().equals(ContentNode.CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class;
        } else {
            if (folderContentNode.getParent() == null) {
                iconId = R.drawable.ic_backpack_selected;
            } else {
                iconId = R.drawable.ic_save_to_folder;
            }
        }
        return iconId;
    }

    /**
     * Same decision as getFolderIconId(FolderContentNode), with wide drawables, except that a root
     * folder still uses the regular backpack icon.
     */
    public static int getFolderIconIdWide(FolderContentNode folderContentNode) {
        int iconId = R.drawable.ic_save_to_interest_wide;
        if (folderContentNode == null) {
            iconId = R.drawable.ic_save_to_interest_wide;
        } else if (folderContentNode.getContainerType().equals(ContentNode.CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class_wide;
        } else {
            if (folderContentNode.getParent() == null) {
                iconId = R.drawable.ic_backpack_selected;
            } else {
                Log.d(TAG, "Logging:getFolderIconIdWidefld ");
                iconId = R.drawable.ic_save_to_folder_wide;
            }
        }
        return iconId;
    }

    /**
     * Inserts the suffix before the last dot: "img/pic.jpg" becomes "img/pic-thumb400.jpg". A URL
     * with no dot makes substring(0, -1) throw, and a null URL throws as well.
     */
    public static String getThumbnailUrl(String bigPic) {

        // sample "-thumb400"
        String thumbnailToAdd = "-thumb400";

        int lastIndexOfDot = bigPic.lastIndexOf('.');
        bigPic = bigPic.trim();
        String thumbPic = bigPic.substring(0, lastIndexOfDot) + thumbnailToAdd
                + bigPic.substring(lastIndexOfDot);

        return thumbPic;
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size, so a large image is never fully loaded into memory.
     */
    public static Bitmap getSmallerImageForUpload(Context context, Uri imageUri) throws IOException {

        InputStream is = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeStream(is, null, o);
        is.close();

        // Unreadable data leaves the sizes at -1, and the method returns null.
        if (o.outWidth == -1 || o.outHeight == -1) {
            // BitmapFactory couldn't read it.
            return null;
        }

        int maxDimension;
        if (o.outHeight > o.outWidth) {
            maxDimension = o.outHeight;
        } else {
            maxDimension = o.outWidth;
        }

        double sampleRatio = 1;

        if (maxDimension > 1000) {
            // Integer division happens before widening to double: 3000 / 1000 gives 3, while 1999
            // / 1000 gives 1, so no downsampling happens until the longest side reaches 2000.
            sampleRatio = maxDimension / 1000;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // Example: a 3000x2000 photo gives ratio 3, sample size 2, and a 1500x1000 bitmap.
        o2.inSampleSize = getPowerOfTwoForSampleRatio(sampleRatio);
        o2.inDither = true;
        o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        is = context.getContentResolver().openInputStream(imageUri);
        Bitmap imageFile = BitmapFactory.decodeStream(is, null, o2);
        is.close();
        return imageFile;
    }

    /**
     * Floors the ratio and keeps its highest set bit, the largest power of two not above it: 5
     * gives 4 and 3 gives 2. Ratios below 1 floor to 0 and return 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    public static void initImageLoader() {
        Log.i(TAG, "Initializing image loader...");

        Log.d(TAG, "Logging: ImageLoader PreferenceUtils.getMaxImageCacheSize() " + PreferenceUtils.getMaxImageCacheSize());
        // Destroying first lets the configuration built below replace the one already in place.
        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }
        
        // The preference is in megabytes: 50 gives 52,428,800 bytes. The product is int
        // arithmetic, so values of 2048 or more overflow.
        int diskCacheNumBytes = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        final long maxMemory = Runtime.getRuntime().maxMemory();
        Log.d(TAG, "initImageLoader: disk cache size = " + diskCacheNumBytes + ", max heap size = " + maxMemory);
        // Memory caching in the default options is switched on by the same heap threshold that
        // chooses the memory cache below.
        DisplayImageOptions.Builder defaultDisplayImageOptions = ImageUtils.getDefaultDisplayImageOptionsBuilder(true, (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD));
        defaultDisplayImageOptions.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions displayOptions = defaultDisplayImageOptions.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(SbApplication.getAppContext()).defaultDisplayImageOptions(displayOptions).writeDebugLogs();

        // Keeps only one decoded size per image in memory, instead of a copy for each target view
        // size.
        config.denyCacheImageMultipleSizesInMemory();

        // A zero or negative setting leaves the loader's own disk cache default in place.
        if (diskCacheNumBytes > 0) {
            config.discCacheSize(diskCacheNumBytes);
        }

        if (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            config.memoryCache(new WeakMemoryCache());
        } else {
            config.threadPoolSize(1);
            int[] deviceScreenSize = Utils.getDeviceScreenSize(SbApplication.getAppContext());
            Log.d(TAG, "initImageLoader: discCacheExtraOptions: " + deviceScreenSize[0] + ", " + deviceScreenSize[1]);
            // Disk-cached images are capped at half the screen in each dimension: a 1080x1920
            // screen gives 540x960.
            config.diskCacheExtraOptions(deviceScreenSize[0] / 2, deviceScreenSize[1] / 2, null);
        }

        ImageLoaderConfiguration imageLoaderConfiguration = config.build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        Log.i(TAG, "Image loader initialized.");
    }

    /**
     * A simpler setup with no default display options. Thread priority is NORM_PRIORITY - 2, which
     * is 3, and LIFO ordering loads the most recent request first. The disk cache size is passed
     * even when the setting is zero.
     */
    public static void initImageLoaderOfficialSample() {

        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(SbApplication.getAppContext());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheSize(PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());

    }

    /**
     * Follows the same steps and thresholds as initImageLoader, so both produce the same loader
     * configuration.
     */
    public static void initImageLoaderForOffline() {
        Log.i(TAG, "Initializing image loader...");

        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }


        int diskCacheNumBytes = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        final long maxMemory = Runtime.getRuntime().maxMemory();
        Log.d(TAG, "initImageLoader: disk cache size = " + diskCacheNumBytes + ", max heap size = " + maxMemory);
        DisplayImageOptions.Builder defaultDisplayImageOptions = ImageUtils.getDefaultDisplayImageOptionsBuilder(true, (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD));
        defaultDisplayImageOptions.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions displayOptions = defaultDisplayImageOptions.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(SbApplication.getAppContext()).defaultDisplayImageOptions(displayOptions).writeDebugLogs();
        
        config.denyCacheImageMultipleSizesInMemory();
        config.denyCacheImageMultipleSizesInMemory();
        
        if (diskCacheNumBytes > 0) {
            config.discCacheSize(diskCacheNumBytes);
        }

        if (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            config.memoryCache(new WeakMemoryCache());
        } else {
            config.threadPoolSize(1);
            int[] deviceScreenSize = Utils.getDeviceScreenSize(SbApplication.getAppContext());
            Log.d(TAG, "initImageLoader: discCacheExtraOptions: " + deviceScreenSize[0] + ", " + deviceScreenSize[1]);
            config.diskCacheExtraOptions(deviceScreenSize[0] / 2, deviceScreenSize[1] / 2, null);
        }
        ImageLoaderConfiguration imageLoaderConfiguration = config.build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        Log.i(TAG, "Image loader initialized.");
    }

    /**
     * Compose {@link DisplayImageOptions Display Image Options}: <br/ >
     * - Disk cache : used if the configured image cache size is positive. <br/ >
     * - In memory cache : used if requested, or by default if the max heap size reaches the threshold. <br/ >
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder(boolean showStubImage, Boolean isInMemoryCacheEnabled) {

        // Reads the same preference and heap size as the init methods, so options built here agree
        // with the configuration they feed.
        int diskCacheNumBytes = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        final long maxMemory = Runtime.getRuntime().maxMemory();

        DisplayImageOptions.Builder defaultOptionsBuilder = null;

        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving bitmap
        // memory, and a missing URI or a failed load shows empty_photo.
        defaultOptionsBuilder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (showStubImage == true) {
            // The stub image is the same empty_photo drawable, shown while a load is in progress.
            defaultOptionsBuilder.showStubImage(R.drawable.empty_photo);
        }
        if (diskCacheNumBytes > 0) {
            // Disk caching is requested only when the configured size is positive.
            defaultOptionsBuilder.cacheOnDisc();
        }

        int nthimageheap = (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) ? 1 : 2;
        
        // Null lets the heap threshold decide, TRUE forces memory caching and FALSE disables it;
        // with null and a 64 MiB heap, for example, memory caching is on.
        if (isInMemoryCacheEnabled == null) {
            if (nthimageheap == 1) {
                defaultOptionsBuilder.cacheInMemory();
            }
        }
        else {
            if ( isInMemoryCacheEnabled.booleanValue()) {
                defaultOptionsBuilder.cacheInMemory();
            }
        }

        // Large heaps decode at power-of-two sample sizes, while small heaps scale to exactly the
        // target size to save memory.
        if (maxMemory >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            defaultOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        } else {
            defaultOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        }

        return defaultOptionsBuilder;
    }

    /**
     * Returns one of the three rotation codes, or 0 when the file can't be read, the tag is
     * missing, or it holds any other value, normal and mirrored included. The IOException is
     * logged and not rethrown.
     */
    public static int getExifOrientation(String imagePath) {

        int exifOrientation = 0;
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            Log.e(TAG, "Logging:IOException " + e.getMessage());
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;

                    default:
                        break;
                }
            }
        }

        return exifOrientation;
    }

    /**
     * Determine bitmap orientation based on the file's exif info.
     * 
     * @param file to resolve orientation for
     */
    public static int resolveBitmapOrientation(File file) throws IOException {
        // Unlike getExifOrientation, this rethrows IOException and returns the raw tag value, with
        // ORIENTATION_NORMAL when the tag is absent.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return orientation;
    }

    /**
     * Apply the orientation/rotation to the bitmap.
     * 
     * @param bitmap to apply orientation to
     * @param orientation to apply
     */
    public static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        // Only the three rotation codes map to an angle; any other code, mirrored ones included,
        // returns the same bitmap instance unchanged.
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        if (rotate != 0) {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();

            // Setting pre rotate
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);

            // Filtering smooths the rotated pixels, and for 90 or 270 degrees the sides swap:
            // 400x300 becomes 300x400.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        }

        return bitmap;
    }

    /**
     * Opens a blocking network connection, so it has to run off the main thread, where Android
     * throws NetworkOnMainThreadException. Returns null on an IOException or when the data doesn't
     * decode.
     */
    public static Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting bitmap", e);
        }
        Log.d(TAG, "Logging:bm " + bm);
        return bm;
    }

    /**
     * Returns the rotated bitmap, or null if no rotation is needed.
     */
    public static Bitmap checkForPortraitCounterRotationBug(Context context, Bitmap bitmap) {
        // Acts only on a landscape-shaped bitmap while the app is in portrait. Display rotation 0
        // or 270 turns it by 90 degrees, rotation 90 turns it by 270, and rotation 180 or any
        // other case returns null, so callers keep the original bitmap when they get null.
        int screenOrientation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int appOrientation = context.getResources().getConfiguration().orientation;
        if (bitmap.getWidth() > bitmap.getHeight() && appOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenOrientation == Surface.ROTATION_0) {
                return ImageUtils.applyOrientation(bitmap, ExifInterface.ORIENTATION_ROTATE_90);
            } else if (screenOrientation == Surface.ROTATION_90) {
                return ImageUtils.applyOrientation(bitmap, ExifInterface.ORIENTATION_ROTATE_270);
            } else if (screenOrientation == Surface.ROTATION_270) {
                return ImageUtils.applyOrientation(bitmap, ExifInterface.ORIENTATION_ROTATE_90);
            }
        }
        return null;
    }
    

}
