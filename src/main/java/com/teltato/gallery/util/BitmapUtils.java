/*
 * Loads scaled bitmaps for photos and videos, either as MediaStore thumbnails looked up by id or
 * path, or by decoding files with a computed sample size. Most loaders catch out-of-memory errors
 * and other exceptions and return null, so callers must handle a null bitmap.
 * calculateInSampleSize serves both the thumbnail and file paths, and the static options object
 * gives every video thumbnail the same sample size of 3.
 */
package com.teltato.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    static private final BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inSampleSize = 3;
    }

    /**
     * Uses the outWidth and outHeight already in o: when either exceeds the request it divides the
     * shorter side by its matching request and rounds, otherwise it keeps 3 for albums or 2.
     * Example: 4000x3000 with a 200x200 request gives round(3000/200) = 15.
     */
    public static int calculateInSampleSize(BitmapFactory.Options o, final int reqWidth, final int reqHeight, boolean isAlbum) {
        // Raw height and width of image
        final int height = o.outHeight;
        final int width = o.outWidth;
        int inSampleSize = isAlbum ? 3 : 2;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    public static Bitmap getThumbnailById(Context context, long idPhoto, int thumbSize, boolean isAlbum) throws Exception {
        Bitmap bmp = null;
        try {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            // o has no decoded bounds yet, so outWidth and outHeight are 0 and the result is the
            // fallback, 3 for albums or 2 otherwise.
            o.inSampleSize = calculateInSampleSize(o, thumbSize, thumbSize, isAlbum);
            bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), idPhoto, MediaStore.Images.Thumbnails.MINI_KIND, o);
        } catch (OutOfMemoryError e1) {

        } catch (Exception e) {

        }
        return bmp;
    }

    public static Bitmap getThumbnailByIdMinThumbnail(ContentResolver cr, long idPhoto) throws Exception {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // MICRO_KIND is the smallest square thumbnail and is fetched with default options, so
            // no sampling is requested.
            bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, idPhoto, MediaStore.Images.Thumbnails.MICRO_KIND, o);
        } catch (OutOfMemoryError e1) {

        } catch (Exception e) {

        }
        return bmp;
    }


    public static Bitmap getThumbnailVideosByPath(Context context, String dataPath) {
        Bitmap bmp = null;
        // Finds the video's MediaStore id by matching its file path against the DATA column; only
        // the first row is used.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{dataPath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                int id = cursor.getInt(idIndex);
                // The cursor is closed before the slower thumbnail load; the finally block also
                // closes it on every path.
                cursor.close();
                bmp = getThumbnailVideosById(context, id);
            }
        } catch (OutOfMemoryError e) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bmp;
    }

    public static Bitmap getThumbnailVideosById(Context context, long id) {
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
        } catch (OutOfMemoryError e1) {

        } catch (Exception e) {

        }
        return bmp;
    }

    public static String getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the device's image collection titled "Title" and returns the new
        // content URI as a string, or null when insertion fails.
        return MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
    }

    public static Bitmap createThumbnailVideos(String path) {
        Bitmap bitmap = null;
        try {
            // Extracts a frame from the video file and scales it to MINI_KIND size; the result is
            // null when extraction fails.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Returns a representative frame chosen by the retriever, or null when the path cannot be
     * read; release runs in every case.
     */
    private static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }
        return null;
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean isAlbum) {
        Bitmap b = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth, false);

            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
            // no pixels.
            BitmapFactory.decodeFile(path, options);
            int scale = 1;

            if (options.outHeight > reqWidth || options.outWidth > reqHeight) {
                // Rounds the needed shrink to a power of two: 4000x3000 with a 500x500 request
                // gives max(0.125, 0.167) = 0.167, log(0.167)/log(0.5) = 2.58, rounded to 3, so
                // scale 8 and a 500x375 result.
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(Math.max((double) reqWidth / (double) options.outWidth,
                                (double) reqHeight / (double) options.outHeight))
                                / Math.log(0.5)));
                // A ratio just below 1, such as 600x600 against 500 giving 0.83, rounds to
                // exponent 0; forcing 2 makes sure an oversize image is still halved.
                if (scale == 1)
                    scale = 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeFile(path, o2);

        } catch (OutOfMemoryError e) {

        } catch (Exception e2) {

        }

        return b;
    }

    public static Bitmap decodeFile(Context context, String fPath, int size) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inDither = false;
            o.inPurgeable = true;
            o.inInputShareable = true;

            BitmapFactory.decodeFile(fPath, o);
            int REQUIRED_SIZE = size;
            int scale = 1;
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {

                // The smaller ratio is chosen so neither side falls far below size: 4000x3000 with
                // size 500 gives width 8 and height 6, so scale 6, which the decoder rounds down
                // to the power of two 4.
                int heightRatio = Math.round((float) o.outHeight / (float) REQUIRED_SIZE);
                int widthRatio = Math.round((float) o.outWidth / (float) REQUIRED_SIZE);

                if (heightRatio < widthRatio) {
                    scale = heightRatio;
                } else {
                    scale = widthRatio;
                }
            }

            o.inJustDecodeBounds = false;
            o.inSampleSize = scale;

            // The decoded bitmap is copied as immutable RGB_565, two bytes per pixel; if decoding
            // returns null the copy throws and the catch leaves b null.
            b = BitmapFactory.decodeFile(fPath, o).copy(Bitmap.Config.RGB_565, false);

        } catch (OutOfMemoryError e) {

        } catch (Exception e2) {

        }

        return b;
    }

    /**
     * Looks up the MINI_KIND thumbnail row for an image id and returns its file path, or null when
     * no such row exists.
     */
    public static String getUriThumbnail(Context ctx, long idImage) {
        String filePath = null;
        Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(ctx.getContentResolver(), idImage,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            filePath = c.getString(c.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        }

        if (c != null) {
            c.close();
        }
        return filePath;
    }

}
