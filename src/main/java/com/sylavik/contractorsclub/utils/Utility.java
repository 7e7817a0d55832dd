/*
 * Static helpers shared by the screens, none holding state: a long toast that tolerates nulls, the
 * label for a painter category code, the bundled cities asset read as UTF-8 text, and an HTTP
 * client with 60-second timeouts. Each call to okhttp builds a new client.
 */
package com.sylavik.contractorsclub.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Utility {

    /**
     * The bundled list of cities, shaped {"India":[...]}.
     */
    private static final String CITIES_ASSET = "cities.json";

    /**
     * Shows the text as a long toast; a detached fragment may pass a null context, and a reply may
     * carry no text, so both are tolerated.
     */
    public static void ShowLongNotification(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The label of a painter's category code: AddPainter sends "1" for REG and "2" for VCC.
     */
    public static String getCategory(String category) {
        if ("1".equals(category)) {
            return "REG";
        } else if ("2".equals(category)) {
            return "VCC";
        }
        // Any other code, null included, gives an empty label rather than failing.
        return "";
    }

    /**
     * The text of the bundled city list.
     */
    public static String loadJSONFromAsset(Context context) throws IOException {
        InputStream inputStream = context.getAssets().open(CITIES_ASSET);
        try {
            // The buffer is sized from available(), and the text is later cut to the bytes
            // actually read.
            byte[] buffer = new byte[inputStream.available()];
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops until the buffer is
            // full or read returns -1 at the end of the stream.
            while (read < buffer.length) {
                int n = inputStream.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the filled part is decoded, so an early end of stream gives shorter text rather
            // than trailing zero bytes.
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } finally {
            // Closed in finally so a failed read still releases the asset stream; the IOException
            // then reaches the caller.
            inputStream.close();
        }
    }

    /**
     * The HTTP client the networking library runs on.
     */
    public static OkHttpClient okhttp() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }
}
