package io.tm.kpop.tv.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the data API's Retrofit interface. */
public class KTV_RestfulAdapter {

    private static final String BASE_URL = "https://api.example/";

    public static KTV_Interface getInterface() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(KTV_Interface.class);
    }
}
