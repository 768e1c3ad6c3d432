/*
 * Builds Retrofit 1 clients for the version-two API, each with its own Gson configuration. Every
 * public factory sets up a GsonBuilder with a particular set of date handling or custom
 * deserializers. It then passes the resulting Gson to getRestAdapter, which fixes the endpoint,
 * the V2 interceptor, an OkHttp-backed client and a Gson converter. Nothing is cached: each call
 * constructs a fresh Gson, RestAdapter and OkClient, so callers choose the parsing rules at each
 * call site.
 */
package com.calnorel.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.calnorel.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiV2RestClient {

    public static ApiV2RestService getApiV2Client() {
        // Uses Gson's internal DateTypeAdapter, which reads dates written as JSON strings rather
        // than as numbers.
        Gson dateGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return getRestAdapter(dateGson).create(ApiV2RestService.class);
    }
    /**
     * The boolean only selects this overload. Dates are decoded from a JSON number taken as
     * milliseconds since the epoch, so 0 becomes the epoch start, and a non-numeric value throws.
     */
    public static ApiV2RestService getApiV2Client(boolean isLong) {
        Gson dateGson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }}).create();
        return getRestAdapter(dateGson).create(ApiV2RestService.class);
    }
    /**
     * Combines the numeric Date reader with three caller-supplied deserializers; if any supplied
     * Type is Date.class, Gson uses that later registration instead.
     */
    public static ApiV2RestService getApiV2Client(boolean isLong, Type clazz, JsonDeserializer<?> deserializer1, Type clazz2, JsonDeserializer<?> deserializer2, Type clazz3, JsonDeserializer<?> deserializer3) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }})
                .registerTypeAdapter(clazz, deserializer1)
                .registerTypeAdapter(clazz2, deserializer2)
                .registerTypeAdapter(clazz3, deserializer3)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    /**
     * A factory can produce adapters for whole families of types; no Date adapter is added, so
     * Date fields fall back to Gson's default handling.
     */
    public static ApiV2RestService getApiV2Client(TypeAdapterFactory factory) {
        Gson factoryGson = new GsonBuilder().registerTypeAdapterFactory(factory).create();
        return getRestAdapter(factoryGson).create(ApiV2RestService.class);
    }

    /**
     * The overloads that take one to four Type and deserializer pairs register them in argument
     * order, and none of them adds a Date adapter.
     */
    public static ApiV2RestService getApiV2Client(Type clazz, JsonDeserializer<?> deserializer) {
        Gson factoryGson = new GsonBuilder().registerTypeAdapter(clazz, deserializer).create();
        return getRestAdapter(factoryGson).create(ApiV2RestService.class);
    }
    public static ApiV2RestService getApiV2Client(Type clazz1, JsonDeserializer<?> deserializer1, Type clazz2, JsonDeserializer<?> deserializer2) {
        Gson factoryGson = new GsonBuilder()
                .registerTypeAdapter(clazz1, deserializer1)
                .registerTypeAdapter(clazz2, deserializer2)
                .create();
        return getRestAdapter(factoryGson).create(ApiV2RestService.class);
    }
    public static ApiV2RestService getApiV2Client(Type clazz1, JsonDeserializer<?> deserializer1, Type clazz2, JsonDeserializer<?> deserializer2, Type clazz3, JsonDeserializer<?> deserializer3) {
        Gson factoryGson = new GsonBuilder()
                .registerTypeAdapter(clazz1, deserializer1)
                .registerTypeAdapter(clazz2, deserializer2)
                .registerTypeAdapter(clazz3, deserializer3)
                .create();
        return getRestAdapter(factoryGson).create(ApiV2RestService.class);
    }
    public static ApiV2RestService getApiV2Client(Type clazz1, JsonDeserializer<?> deserializer1, Type clazz2, JsonDeserializer<?> deserializer2, Type clazz3, JsonDeserializer<?> deserializer3, Type clazz4, JsonDeserializer<?> deserializer4) {
        Gson factoryGson = new GsonBuilder()
                .registerTypeAdapter(clazz1, deserializer1)
                .registerTypeAdapter(clazz2, deserializer2)
                .registerTypeAdapter(clazz3, deserializer3)
                .registerTypeAdapter(clazz4, deserializer4)
                .create();
        return getRestAdapter(factoryGson).create(ApiV2RestService.class);
    }
    /**
     * The endpoint is the stored server address with v2 appended directly, so that address must
     * end in a slash: server/ yields server/v2. A new ApiV2RequestInterceptor is attached here, so
     * every client built by this class sends its headers.
     */
    private static RestAdapter getRestAdapter(Gson gson) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PreferenceUtils.getApiServer() + "v2")
                .setRequestInterceptor(new ApiV2RequestInterceptor())
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))
                .build();
        return restAdapter;
    }
}
