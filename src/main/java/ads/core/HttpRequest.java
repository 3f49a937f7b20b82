/*
 * Runs one HTTP request synchronously inside work(). It builds the query string or form body from
 * the optional params, sets headers and timeouts, reads the reply, and passes it to the Callback.
 * A status outside 200 to 399 becomes an IllegalStateException, and onError forwards a failure to
 * onFailure with the last known status. Callbacks run on the main thread when callbackOnMain is
 * set; otherwise they run on the thread that runs work. onDone releases the reader, the stream and
 * the connection.
 */
package ads.core;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest extends ErrorReportingTask {
    public HttpURLConnection connection;
    public Callback listener;
    public boolean callbackOnMain = false;
    /**
     * This stays 0 until getResponseCode returns, so a failure before any response reaches
     * onFailure with status 0.
     */
    public int responseCode;
    public String url;
    /**
     * Sent as the raw POST body; when params is set, it is overwritten with the form-encoded
     * params.
     */
    public String postBody;
    public InputStream inputStream;
    public BufferedReader reader;
    public PayloadBuilder params;
    public HttpMethod method;
    public String contentType = "application/x-www-form-urlencoded";
    public String userAgent = System.getProperty("http.agent");

    public HttpRequest (String url, HttpMethod method) {
        this.url = normalizeUrl(url);
        this.method = method;
    }

    public final String normalizeUrl(String url) {
        return url.replaceAll(" ", "").replaceFirst("http://", "https://");
    }

    @Override
    public void work() throws IOException {
        String requestUrl = this.url;
        // For any method other than POST, the signed params go into the query string instead of a
        // body.
        if (params != null && method != HttpMethod.POST) {
            Uri.Builder builder = Uri.parse(this.url).buildUpon();
            for(Map.Entry<String, Object> entry : params.buildSignedBody().entrySet()){
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            requestUrl = builder.toString();
        }
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod(method.name());
        connection.setUseCaches(false);
        // The connect timeout is 60 seconds and the read timeout is 180 seconds, so work can block
        // its thread for minutes.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(180000);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", userAgent);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (method == HttpMethod.POST) {
            connection.setDoOutput(true);
            if (params != null) {
                Uri.Builder builder = new Uri.Builder();
                for(Map.Entry<String, Object> entry : params.buildSignedBody().entrySet()){
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // Encoded as key=value pairs joined by &, which matches the default
                // form-urlencoded content type.
                postBody = builder.build().getEncodedQuery();
            }
            // A POST with neither params nor postBody sends no body.
            if (postBody != null) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(postBody.getBytes("UTF-8"));
                outputStream.close();
            }
        }

        responseCode = connection.getResponseCode();
        if (responseCode >= 200 && responseCode < 400) {
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1048576);
            StringBuilder buffer = new StringBuilder();

            String line;
            // readLine drops line terminators, so a multi-line reply is joined into one line with
            // no separators.
            while((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            final String body = buffer.toString();
            if (listener != null) {
                if (callbackOnMain) {
                    // The posted Runnable captures the status and body, and work returns without
                    // waiting for it to run.
                    TaskRunner.postToMain(new Runnable() {
                        public void run() {
                            listener.onSuccess(responseCode, body);
                        }
                    });
                    return;
                } else {
                    listener.onSuccess(responseCode, body);
                    return;
                }
            }
        } else {
            // HttpURLConnection's getInputStream throws for error statuses, so the error stream is
            // used to read the server's message.
            try {
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                inputStream = connection.getErrorStream();
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            // The message carries both the status and the error body, e.g. sc=404 followed by the
            // server's text.
            throw new IllegalStateException( "scCode must (mSC >= 200 && mSC < 400) current sc=" + responseCode + ",errorMsg = " + buffer);
        }
    }

    @Override
    public void onError(final Throwable error) {
        if (this.listener != null) {
            if (callbackOnMain) {
                TaskRunner.postToMain(new Runnable() {
                    public void run() {
                        listener.onFailure(responseCode, error);
                    }
                });
            } else {
                listener.onFailure(responseCode, error);
            }
        }
    }

    @Override
    public void onDone() {
        // The reader is closed before its underlying stream; each close tolerates null and
        // swallows IOException, so cleanup also works after a partial failure.
        this.closeQuietly(this.reader);
        this.closeQuietly(inputStream);
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }
    public final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException exception) {
        }
    }
    public interface Callback {
        void onSuccess(int statusCode, String response);
        void onFailure(int statusCode, Throwable error);
    }
    /**
     * Each constant's name() is sent as the request method, so constant names must be valid HTTP
     * verbs.
     */
    public enum HttpMethod {
        GET("GET"),
        POST("POST");

        HttpMethod(String method) {

        }
    }
}
