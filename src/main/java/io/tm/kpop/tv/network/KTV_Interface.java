/*
 * Declares Retrofit GET endpoints for a channel's video list and for a text search, each emitting
 * the raw JSON object.
 */
package io.tm.kpop.tv.network;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface KTV_Interface {

    @GET("dataApi/videos")
    Observable<JsonObject> GetVideoList(@Query("channel_id") String channel_id, @Query("channel_type") String channel_type);

    @GET("dataApi/search")
    Observable<JsonObject> GetSearchList(@Query("q") String q);


}
