/*
 * Builds a new Retrofit client for KTV_Interface on each call, reading Common.DATA_API_ORIGIN at
 * that moment, so a changed origin applies to the next call.
 */
package io.tm.kpop.tv.network;

import io.tm.kpop.tv.common.Common;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the data API's Retrofit interface. */
public class KTV_RestfulAdapter {

    public static KTV_Interface getInterface() {
        // Retrofit requires a base URL that ends in "/".
        return new Retrofit.Builder()
                .baseUrl(Common.DATA_API_ORIGIN + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(KTV_Interface.class);
    }
}
