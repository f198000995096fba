package com.zalvovan.pushnotification.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalvovan.pushnotification.data.NotificationPayload;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private final String TAG = "ImageLoader";
    /**
     * Cached pool that grows on demand, so the wrapper runnable blocking in invokeAll does not
     * take the threads the download tasks need.
     */
    private final ExecutorService imageDownloadThreadPool;

    /**
     * Called once per setImageBitmap call, after every bitmap this loader could fill has been
     * written or abandoned.
     */
    public interface CompleteListener {
        void onComplete();
    }

    public ImageLoader() {
        imageDownloadThreadPool = Executors.newCachedThreadPool();
    }

    public void setImageBitmap(NotificationPayload payload, CompleteListener listener) {
        List<Callable<Object>> callableList = new ArrayList<>();
        if (!payload.bigPictureUrl.isEmpty()) {
            // This is a substring test, so a string holding either scheme anywhere is treated as
            // remote; anything else is treated as a file path.
            if (payload.bigPictureUrl.contains("http://") || payload.bigPictureUrl.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Written into the payload from a pool thread; the listener reads these
                        // fields only after invokeAll has returned.
                        payload.bigPictureBitmap = downloadBitmap(payload.bigPictureUrl);
                        if (payload.bigPictureBitmap == null) {
                            Log.w(TAG, "BigPictureBitmap download is fail : " + payload.bigPictureUrl);
                        }
                        return this;
                    }
                });
            } else {
                // Local decoding runs on the caller's thread before any download is started.
                payload.bigPictureBitmap = loadBitmap(payload.bigPictureUrl);
                if (payload.bigPictureBitmap == null) {
                    Log.w(TAG, "BigPictureBitmap load is fail : " + payload.bigPictureUrl);
                }
            }
        }

        if (!payload.largeIconUrl.isEmpty()) {
            if (payload.largeIconUrl.contains("http://") || payload.largeIconUrl.contains("https://")) {
                callableList.add(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        payload.largeIconBitmap = downloadBitmap(payload.largeIconUrl);
                        if (payload.largeIconBitmap == null) {
                            Log.w(TAG, "largeIconBitmap download is fail : " + payload.largeIconUrl);
                        }
                        return this;
                    }
                });
            } else {
                payload.largeIconBitmap = loadBitmap(payload.largeIconUrl);
                if (payload.largeIconBitmap == null) {
                    Log.w(TAG, "largeIconBitmap load is fail : " + payload.largeIconUrl);
                }
            }
        }

        // With no remote URLs, the listener runs synchronously on the caller's thread.
        if (callableList.isEmpty()) {
            listener.onComplete();
            return;
        }

        imageDownloadThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits until every task finishes or 20 seconds pass, whichever comes first;
                    // tasks still running at the deadline are cancelled, so their bitmaps may be
                    // missing when the listener runs.
                    imageDownloadThreadPool.invokeAll(callableList, 20000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached even after an interrupt, so the caller still gets its callback.
                listener.onComplete();
            }
        });
    }

    /**
     * Returns null on any IOException, or when BitmapFactory cannot decode the response body;
     * connecting and reading each wait at most 15 seconds.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap;
        try {
            URL bitmapUrl = new URL(url);
            URLConnection conn = bitmapUrl.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.connect();
            InputStream in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap loadBitmap(String imagePath) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image dimensions into options without allocating
            // pixels; those dimensions pick the sample size for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Doubles the divisor while both halved dimensions, divided by it, stay at least 400 high and
     * 1000 wide. Example: for 4000x1600, the halves are 2000x800; 1 passes, 2 passes (1000x400),
     * and 4 fails on height (200). That gives 4, so the decoded bitmap is 1000x400. Because both
     * conditions must hold, a 2000x300 image stays at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        final int largeHeight = 400;
        final int largeWidth = 1000;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > largeHeight || width > largeWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= largeHeight && (halfWidth / inSampleSize) >= largeWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
