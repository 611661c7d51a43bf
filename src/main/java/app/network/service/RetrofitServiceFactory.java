/*
 * Builds Retrofit service proxies over a lazily created OkHttpClient from HttpClientManager, using
 * Gson for bodies and an RxJava 2 adapter so interfaces may return Call or Observable.
 */
package app.network.service;

import app.network.HttpClientManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceFactory<T> {

    private String baseUrl;

    private volatile OkHttpClient httpClient;

    public RetrofitServiceFactory<T> setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public T createService(final Class<T> serviceClass) {
        // Double-checked locking on the volatile field creates the client once per factory
        // instance, even when several threads make the first call at the same time.
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = HttpClientManager.instance.createClient();
                }
            }
        }
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return restAdapter.create(serviceClass);
    }

    public Gson createGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .create();
    }
}
