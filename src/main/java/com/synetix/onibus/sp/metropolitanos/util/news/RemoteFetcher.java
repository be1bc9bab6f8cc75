package com.synetix.onibus.sp.metropolitanos.util.news;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import java.net.HttpURLConnection;

/**
 * Fetches a JSON document over HTTP or HTTPS off the main thread and parses it with the store. It saves
 * the raw JSON only when parsing succeeds, then hands the result, or null, to the callback on the
 * main thread.
 */
public class RemoteFetcher<T> {
    private String url;
    private ContentStore<T> parser;
    private ResultCallback<T> callback;
    private FetchTask fetchTask;
    public RemoteFetcher(String url, ResultCallback<T> callback, ContentStore<T> parser) {
        this.url = url;
        this.callback = callback;
        this.parser = parser;
    }

    public void cancelTask() {
        if ( fetchTask != null ) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    public void fetch() {
        // Make sure any ongoing task is stopped now
        cancelTask();

        fetchTask = new FetchTask();

        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {url});
    }

    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    public interface ContentStore<T> {
        public void save(String json);
        public T parse(String json);
    }

    private class FetchTask extends AsyncTask<String, Integer, T> {
        @Override
        protected void onPreExecute() {

        }

        private String requestJson(URL url) throws IOException {
            InputStream stream = null;
            HttpURLConnection connection = null;
            String result = null;
            long ts = System.currentTimeMillis();

            try {
                // Both http and https URLs open an HttpURLConnection (https as its subclass).
                // doInBackground treats any exception as a failed fetch.
                connection = (HttpURLConnection) url.openConnection();
                // Timeout for reading InputStream set to 15 secs
                connection.setReadTimeout(15000);
                // Timeout for connection.connect() set to 5 secs
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("x-api-key", "YOUR_API_KEY");
                // Needs to be true since this request reads a response body.
                connection.setDoInput(true);
                // Open communications link (network traffic occurs here).
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Every status other than 200 is treated as a failure, including other 2xx codes.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }
                // Retrieve the response body as an InputStream.
                stream = connection.getInputStream();
                if (stream != null) {
                    result = readStream(stream);
                }
            } finally {
                // Close Stream and disconnect HTTP connection
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            long duration = System.currentTimeMillis() - ts;
            Log.d("HoraDoOnibus", "Network time = " + duration);

            return result;
        }

        /**
         * Decodes the body as UTF-8. A read error returns null, which doInBackground treats as no
         * response.
         */
        private String readStream(InputStream stream) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int len; (len = stream.read(buffer)) != -1;) {
                    bos.write(buffer, 0, len);
                }
                return bos.toString("UTF-8");
            } catch (IOException ignore) {
            }
            return null;
        }

        @Override
        protected T doInBackground(String... params) {
            if ( isCancelled() ) {
                return null;
            }

            String jsonData = null;

            if ( params != null && params.length > 0 ) {
                try {
                    jsonData = requestJson(new URL(params[0]));
                    if ( jsonData == null ) {
                        throw new IOException("No response received.");
                    }
                } catch (Exception jsonEx) {
                    jsonData = null;
                }
            }

            T result = null;

            // Parse the result and store it on the app cache (will only work if it's not null)
            if ( parser != null && jsonData != null) {
                result = parser.parse(jsonData);
                if ( result != null ) {
                    parser.save(jsonData);
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(T result) {
            // Have the callback receive the data fetched
            if ( callback != null ) {
                callback.onResult(result);
            }
        }
    }
}
