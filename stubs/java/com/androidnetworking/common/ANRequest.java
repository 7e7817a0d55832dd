/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.internal.ANRequestQueue;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One HTTP request, made by one of the builders below. getAsJSONObject / getAsJSONArray send it
 * on a worker thread through OkHttp; the listener is called on Android's main looper with the
 * parsed reply, or with an ANError: the HTTP status and reply text for a non-2xx reply or a body
 * that is not the JSON asked for, error code 0 and "connectionError" when no reply came.
 */
public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Priority priority;
    private final String jsonBody;
    private final Map<String, String> multipartParameters;
    private final Map<String, File> multipartFiles;
    private final boolean multipart;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String method, String url, Map<String, String> headers, Priority priority,
                      String jsonBody, Map<String, String> multipartParameters,
                      Map<String, File> multipartFiles, boolean multipart) {
        this.method = method;
        this.url = url;
        this.headers = new LinkedHashMap<>(headers);
        this.priority = priority;
        this.jsonBody = jsonBody;
        this.multipartParameters = new LinkedHashMap<>(multipartParameters);
        this.multipartFiles = new LinkedHashMap<>(multipartFiles);
        this.multipart = multipart;
    }

    /**
     * The listener hears, on the main looper, how many bytes of the body have been written.
     */
    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    /**
     * Sends the request and hands the reply, parsed as a JSON object, to the listener.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new ReplyHandler() {
            @Override
            Runnable parse(String text) throws JSONException {
                final JSONObject response = new JSONObject(text);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                };
            }

            @Override
            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Sends the request and hands the reply, parsed as a JSON array, to the listener.
     */
    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        send(new ReplyHandler() {
            @Override
            Runnable parse(String text) throws JSONException {
                final JSONArray response = new JSONArray(text);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                };
            }

            @Override
            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Turns the reply text into the callback to run, or throws when it is not the JSON asked for.
     */
    private abstract static class ReplyHandler {
        abstract Runnable parse(String text) throws JSONException;

        abstract void fail(ANError error);
    }

    private void send(final ReplyHandler handler) {
        ANRequestQueue.execute(priority, new Runnable() {
            @Override
            public void run() {
                Runnable outcome = exchange(handler);
                ANRequestQueue.deliver(outcome);
            }
        });
    }

    /**
     * Runs on a worker thread: sends the request, reads the reply and says what to call.
     */
    private Runnable exchange(final ReplyHandler handler) {
        int code;
        String text;
        String statusMessage;
        try {
            Request request = toOkHttpRequest();
            Response response = ANRequestQueue.getClient().newCall(request).execute();
            try {
                code = response.code();
                statusMessage = response.message();
                ResponseBody body = response.body();
                text = body == null ? "" : body.string();
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            return failure(handler, new ANError(e));
        }
        if (code < 200 || code > 299) {
            return failure(handler, new ANError(code, text, ANError.RESPONSE_FROM_SERVER_ERROR,
                    "HTTP " + code + " " + statusMessage + ": " + text, null));
        }
        try {
            return handler.parse(text);
        } catch (JSONException e) {
            return failure(handler, new ANError(code, text, ANError.PARSE_ERROR,
                    "Reply is not the JSON asked for: " + e.getMessage(), e));
        }
    }

    private static Runnable failure(final ReplyHandler handler, final ANError error) {
        return new Runnable() {
            @Override
            public void run() {
                handler.fail(error);
            }
        };
    }

    private Request toOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (METHOD_GET.equals(method)) {
            return builder.get().build();
        }
        RequestBody body = multipart ? multipartBody() : jsonBody();
        if (uploadProgressListener != null) {
            body = new ProgressBody(body, uploadProgressListener);
        }
        return builder.method(method, body).build();
    }

    private RequestBody jsonBody() {
        if (jsonBody == null) {
            return RequestBody.create(null, new byte[0]);
        }
        return RequestBody.create(JSON, jsonBody);
    }

    private RequestBody multipartBody() {
        // An empty form is sent here as an empty body, where OkHttp's MultipartBody.Builder throws
        // on build when it has no parts.
        if (multipartParameters.isEmpty() && multipartFiles.isEmpty()) {
            return RequestBody.create(MultipartBody.FORM, new byte[0]);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> parameter : multipartParameters.entrySet()) {
            builder.addFormDataPart(parameter.getKey(), parameter.getValue());
        }
        for (Map.Entry<String, File> file : multipartFiles.entrySet()) {
            String fileName = file.getValue().getName();
            String type = URLConnection.guessContentTypeFromName(fileName);
            MediaType mediaType = type == null ? OCTET_STREAM : MediaType.parse(type);
            builder.addFormDataPart(file.getKey(), fileName,
                    RequestBody.create(mediaType, file.getValue()));
        }
        return builder.build();
    }

    /**
     * Passes the body through and reports each written chunk to the main looper.
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody delegate, UploadProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long soFar = written;
                    ANRequestQueue.deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(soFar, total);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    /**
     * Builds a GET request.
     */
    public static class GetRequestBuilder {
        /**
         * Only headers and priority can be set on this stub's builders; the library's builders
         * also take query and path parameters, tags and more.
         */
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Priority priority = Priority.MEDIUM;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Sets a request header; a null value leaves the header out.
         */
        public GetRequestBuilder addHeaders(String key, String value) {
            putIfValue(headers, key, value);
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(METHOD_GET, url, headers, priority, null,
                    new LinkedHashMap<String, String>(), new LinkedHashMap<String, File>(), false);
        }
    }

    /**
     * Builds a POST request whose body is a JSON object sent as application/json (an empty body
     * when none is added).
     */
    public static class PostRequestBuilder {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Priority priority = Priority.MEDIUM;
        private JSONObject jsonBody;

        public PostRequestBuilder(String url) {
            this(METHOD_POST, url);
        }

        PostRequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            putIfValue(headers, key, value);
            return this;
        }

        /**
         * The body, sent as the object's text at build time.
         */
        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            this.jsonBody = jsonObject;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * The body's text is taken now, so later changes to the object are not sent.
         */
        public ANRequest build() {
            String body = jsonBody == null ? null : jsonBody.toString();
            return new ANRequest(method, url, headers, priority, body,
                    new LinkedHashMap<String, String>(), new LinkedHashMap<String, File>(), false);
        }
    }

    /**
     * Builds a PUT request, otherwise like a POST.
     */
    public static class PutRequestBuilder extends PostRequestBuilder {
        public PutRequestBuilder(String url) {
            super(METHOD_PUT, url);
        }
    }

    /**
     * Builds a multipart/form-data POST: each parameter a text part, each file a file part named
     * after the file. A null value or file leaves its part out.
     */
    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();
        private Priority priority = Priority.MEDIUM;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            putIfValue(headers, key, value);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            putIfValue(parameters, key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (key != null && file != null) {
                files.put(key, file);
            }
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(METHOD_POST, url, headers, priority, null, parameters,
                    files, true);
        }
    }

    private static void putIfValue(Map<String, String> map, String key, String value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }
}
