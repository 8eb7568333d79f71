/*
 * Wraps both Retrofit endpoints so that each call yields an Observable emitting a single Pair. The
 * Pair holds true with the items JsonArray, false with an error message, or false with an empty
 * JsonObject for blank input. Failed requests go through RxUtils.RetryWithDelay, and any error
 * that remains becomes a failure Pair, so these failures never reach a subscriber's onError. The
 * two helpers pull the server's message out of a Retrofit HttpException.
 */
package io.tm.kpop.tv.network;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.tm.kpop.tv.common.RxUtils;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class KTV_network {

    /**
     * Returns the HTTP error body as a JSON object. It returns null for non-HTTP errors or when
     * the body cannot be read as a JSON object.
     */
    public static JsonObject getErrorJsonObject(Throwable error) {
        if(error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            try {
                String errorBody = httpException.response().errorBody().string();
                // Pretty printing affects output only; fromJson parses the same as with a plain
                // Gson.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                return gson.fromJson(errorBody, JsonElement.class).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * For HTTP errors the message is the body's "all" field. Any other failure, and an error body
     * without that field, gives "Network Error". Reading errorBody().string() consumes the body,
     * so it can be read only once per error.
     */
    public static String getErrorMsg(Throwable error) {
        if(error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            try {
                String errorBody = httpException.response().errorBody().string();
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                // A body {"all":"Not found"} returns Not found; a missing field makes get return
                // null, and the chained call throws into the catch.
                return gson.fromJson(errorBody, JsonElement.class).getAsJsonObject().get("all").getAsString();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return "Network Error";
    }


    public static Observable<Pair<Boolean, Object>> getVideoList(String channel_id, String channel_type) throws Exception {

        if (TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(channel_type)) {
            // Blank input returns without a network call, and the second value is an empty
            // JsonObject rather than a String.
            return Observable.just(new Pair<Boolean, Object>(false, new JsonObject()));
        }

        // retryWhen sits before map, so request failures are retried but parsing failures are not.
        // subscribeOn runs the request on the io scheduler, and results arrive there unless the
        // caller adds observeOn.
        return KTV_RestfulAdapter.getInterface().GetVideoList(channel_id, channel_type)
                .retryWhen(new RxUtils.RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    // A body without items is taken as an error carrying its all field; if that
                    // field is missing too, the exception goes to onErrorResumeNext and becomes
                    // Network Error.
                    if(jsonObject.has("items")) {
                        return new Pair<Boolean, Object>(true, jsonObject.getAsJsonArray("items"));
                    }else{
                        return new Pair<Boolean, Object>(false, jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    Log.i("TESTTEST", throwable.toString());
                    return Observable.just(new Pair<Boolean, Object>(false, getErrorMsg(throwable)));
                })
                .subscribeOn(Schedulers.io());


    }

    public static Observable<Pair<Boolean, Object>> getSearchList(String q) throws Exception {

        // Same pipeline as getVideoList, with the search text sent as the q parameter.
        if (TextUtils.isEmpty(q)) {
            return Observable.just(new Pair<Boolean, Object>(false, new JsonObject()));
        }

        return KTV_RestfulAdapter.getInterface().GetSearchList(q)
                .retryWhen(new RxUtils.RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if(jsonObject.has("items")) {
                        return new Pair<Boolean, Object>(true, jsonObject.getAsJsonArray("items"));
                    }else{
                        return new Pair<Boolean, Object>(false, jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    Log.i("TESTTEST", throwable.toString());
                    return Observable.just(new Pair<Boolean, Object>(false, getErrorMsg(throwable)));
                })
                .subscribeOn(Schedulers.io());


    }
}
