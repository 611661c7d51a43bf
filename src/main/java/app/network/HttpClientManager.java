/*
 * Builds OkHttpClient instances that share one base client and add a header interceptor, logging
 * and 20-second timeouts. A process-wide singleton holds extra headers plus an app key and secret,
 * and HeaderInterceptor reads all three on each outgoing request. Values set through addHeader,
 * setAppKey or setAppSecret therefore affect later requests of every client built here. Each
 * request is stamped with the default locale, the stored headers, a signature over key, secret and
 * a millisecond timestamp, and that timestamp.
 */
package app.network;

import app.net.multipart.HmacSigner;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientManager {

    /**
     * Every client built through newClientBuilder derives from this one, so they share its
     * connection pool and dispatcher.
     */
    private final static OkHttpClient client = new OkHttpClient();

    /**
     * Runs during class initialization, after client is set, so the singleton exists before any
     * caller can reach the class.
     */
    public static HttpClientManager instance = getInstance();

    private final Map<String, String> headers = new ConcurrentHashMap<>();

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    private HttpClientManager() {
    }

    public OkHttpClient.Builder newClientBuilder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // HeaderInterceptor is added before logging, so the BASIC log lines describe the request
        // after the headers and signature are attached.
        return client.newBuilder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(logging)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
    }

    public OkHttpClient createClient() {
        return newClientBuilder().build();
    }



    /**
     * Headers are stored in a concurrent map, since the interceptor reads them on network threads;
     * a put with an existing key replaces the old value.
     */
    public void addHeader(String key, String value){
        headers.put(key, value);
    }

    public class HeaderInterceptor implements Interceptor {
        private HeaderInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder()
                    .addHeader("Content-Language", Locale.getDefault().toString());

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }

            // One clock reading feeds both the signature and the timestamp header, so the two
            // always carry the same value.
            long nonce = System.currentTimeMillis();
            builder.addHeader("signature", HmacSigner.signWithNonce(getAppKey(), getAppSecret(), nonce));
            builder.addHeader("timestamp", String.valueOf(nonce));

            return chain.proceed(builder.build());
        }
    }

    private String appKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String appSecret;

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
