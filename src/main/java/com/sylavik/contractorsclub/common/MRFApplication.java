/*
 * Sets up process-wide state when the app starts and keeps its one instance reachable statically,
 * for code that has no Context. onCreate must have run before anything uses getInstance, Realm or
 * the notification channel. loadImageFromNetworkWithoutCrop fetches each image on a new background
 * thread through a shared client, then posts the decoded bitmap back to the main thread.
 */
package com.sylavik.contractorsclub.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.sylavik.contractorsclub.utils.Utility;

import java.io.IOException;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MRFApplication extends Application {

    /**
     * The channel CurrentLocationService posts its foreground notification on.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "MRF";

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MRFApplication instance;

    /**
     * Bound to the main looper, so the work posted to it may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** One client for every image, sharing its connections. */
    private final OkHttpClient imageClient = Utility.okhttp();

    public static MRFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceManager.initInstance(this);
        // Realm must be initialised before any Realm instance is opened anywhere in the app.
        Realm.init(this);
        // Channels exist only from Android O onwards, and earlier versions post notifications
        // without one. Low importance shows the notification without a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Shows the placeholder, then the image at the URL once it has been fetched.
     */
    public void loadImageFromNetworkWithoutCrop(final String url, final ImageView imageView,
                                                @DrawableRes int placeholder,
                                                ImageTransformationType transformationType) {
        imageView.setImageResource(placeholder);
        // The scale type is set before the fetch, so the placeholder and the later image share it.
        // Every type except FLAT_CENTER_CROPPED fits the whole image inside the view.
        imageView.setScaleType(transformationType == ImageTransformationType.FLAT_CENTER_CROPPED
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        // The tag records which URL this view is waiting for; the main-thread check compares
        // against it.
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response on every path. A failed status, an empty
                // body or data that won't decode leaves the placeholder showing.
                try (Response response = imageClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled row may have been given another image meanwhile.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException | IllegalArgumentException e) {
                    // A malformed URL makes the request builder throw IllegalArgumentException. It
                    // is printed like a network error, and the placeholder stays.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
