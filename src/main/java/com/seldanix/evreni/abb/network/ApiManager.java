/*
 * Builds the app's HTTP access as Retrofit route objects and turns JSON items of mixed kinds into
 * typed models. Each get...Client method builds one Retrofit instance on first call and caches it;
 * each instance has its own OkHttp client with body-level logging, a Gson converter and an RxJava2
 * call adapter. The three public route fields are created from those clients when the class is
 * first initialized. Only the API client's Gson registers MyResponseDeserializer, so fields
 * declared as Serializable in its responses are parsed by the numeric "type" switch, while the
 * other clients use a plain Gson.
 */
package com.seldanix.evreni.abb.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.seldanix.evreni.abb.backend.models.ActionButtonsDataWrap;
import com.seldanix.evreni.abb.backend.models.BannerData;
import com.seldanix.evreni.abb.backend.models.EmptyData;
import com.seldanix.evreni.abb.backend.models.HeaderData;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.PlaylistsData;
import com.seldanix.evreni.abb.backend.models.SearchBarData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.network.routes.ApiRoutes;
import com.seldanix.evreni.abb.network.routes.ConvertRoutes;
import com.seldanix.evreni.abb.network.routes.SuggestionRoutes;

import java.io.Serializable;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Cached Retrofit instances, one per role; each stays null until its getter first runs and is
     * then reused for every later call.
     */
    private static Retrofit apiClient;
    private static Retrofit normalClient;
    private static Retrofit convertClient;
    private static Retrofit suggestionsClient;

    /**
     * These static initializers run in order when ApiManager is first touched, so the API,
     * suggestion and convert clients are all built at that moment; an exception while building one
     * surfaces as an ExceptionInInitializerError on that first use.
     */
    public static ApiRoutes api = getApiClient().create(ApiRoutes.class);
    public static SuggestionRoutes suggestions = getSuggestionClient().create(SuggestionRoutes.class);
    public static ConvertRoutes convert = getConvertClient().create(ConvertRoutes.class);

    /**
     * Returns the cached client when the field is set; otherwise builds the client, stores it and
     * returns it, so later calls share one OkHttp client and one Gson instance.
     */
    private static Retrofit getApiClient() {
        if (apiClient != null) {
            return apiClient;
        }
        // Level.BODY makes OkHttp log request and response lines, headers and full bodies for
        // every call through this client.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        // registerTypeAdapter matches the declared type exactly, so only fields and list elements
        // typed as Serializable, such as LogResponse's home and discover lists, go through the
        // deserializer below; fields of concrete model types are still filled by Gson's
        // reflection.
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Serializable.class, new MyResponseDeserializer()).
                create();

        // The base URL comes from the abb.api_url system property when set, else from the built-in
        // default; Retrofit rejects a base URL whose path does not end in a slash, and here that
        // would fail class initialization.
        apiClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("abb.api_url", "https://api-host.example/api/com.seldanix.evreni.abb/base/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return apiClient;
    }

    /**
     * Same build-once-and-cache steps as getApiClient, but with a default Gson, so
     * Serializable-typed fields in suggestion responses get no type switch.
     */
    private static Retrofit getSuggestionClient() {
        if (suggestionsClient != null) {
            return suggestionsClient;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        // The abb.suggestion_url system property can replace this base URL.
        suggestionsClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("abb.suggestion_url", "https://suggestqueries.google.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return suggestionsClient;
    }

    /**
     * Built against the same abb.api_url base as the API client, but with a default Gson instead
     * of the one carrying MyResponseDeserializer, and cached in its own field apart from
     * apiClient.
     */
    private static Retrofit getNormalClient() {
        if (normalClient != null) {
            return normalClient;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        normalClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("abb.api_url", "https://api-host.example/api/com.seldanix.evreni.abb/base/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return normalClient;
    }

    /**
     * Builds and caches the client for the convert routes on first call; the abb.convert_url
     * system property can replace its base URL.
     */
    private static Retrofit getConvertClient() {
        if (convertClient != null) {
            return convertClient;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        convertClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("abb.convert_url", "https://www.convertmp3.io/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return convertClient;
    }

    /**
     * Maps one JSON object to a model chosen by its integer "type" field: 0 banner, 1 search bar,
     * 2 header, 3 action buttons, 4 notification, 5 playlist, 6 playlist list, 7 stream. Any other
     * value, and any failure while reading fields, yields EmptyData.
     */
    public static class MyResponseDeserializer implements JsonDeserializer<Serializable> {
        @Override
        public Serializable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // This call sits outside the try, so an element that is not a JSON object is not
            // turned into EmptyData by the catch below.
            JsonObject jsonObject = json.getAsJsonObject();
            try {
                // A missing "type" gives null here, and type.getAsInt() then throws, which the
                // catch turns into EmptyData; for example {"title":"Top"} yields EmptyData, while
                // {"type":2,"title":"Top"} yields HeaderData("Top").
                JsonElement type = jsonObject.getAsJsonPrimitive("type");
                switch (type.getAsInt()) {
                    case 0: {
                        // getAsJsonPrimitive returns null for an absent key, so a missing field
                        // throws inside the try and the item becomes EmptyData rather than a
                        // partly filled model.
                        String img = jsonObject.getAsJsonPrimitive("artLow").getAsString();
                        return new BannerData(img);
                    }
                    case 1: {
                        return new SearchBarData();
                    }
                    case 2: {
                        String label = jsonObject.getAsJsonPrimitive("title").getAsString();
                        return new HeaderData(label);
                    }
                    case 3: {
                        return new ActionButtonsDataWrap();
                    }
                    case 4: {
                        String title = jsonObject.getAsJsonPrimitive("title").getAsString();
                        String subtitle = jsonObject.getAsJsonPrimitive("subtitle").getAsString();
                        String imgUrl = jsonObject.getAsJsonPrimitive("artLow").getAsString();
                        int id = jsonObject.getAsJsonPrimitive("id").getAsInt();
                        int notificationType = jsonObject.getAsJsonPrimitive("notificationType").getAsInt();
                        // Every field is required, trigger, triggerType and button included: if
                        // any one is absent or of the wrong kind, the whole notification becomes
                        // EmptyData.
                        return new NotificationData(title, subtitle, imgUrl, id, notificationType).
                                setTrigger(jsonObject.getAsJsonPrimitive("trigger").getAsString()).
                                setTriggerType(jsonObject.getAsJsonPrimitive("triggerType").getAsInt()).
                                setButtonText(jsonObject.getAsJsonPrimitive("button").getAsString());
                    }
                    case 5: {
                        // Here id is read as a string, unlike the integer id read for type 4.
                        String id = jsonObject.getAsJsonPrimitive("id").getAsString();
                        String name = jsonObject.getAsJsonPrimitive("name").getAsString();
                        String explanation = jsonObject.getAsJsonPrimitive("explanation").getAsString();
                        String art = jsonObject.getAsJsonPrimitive("art").getAsString();
                        return new PlaylistData(id, name, explanation, art);
                    }
                    case 6: {
                        // Entries in "content" are read with the same keys as type 5 but carry no
                        // type field of their own; one malformed entry, or a missing "content"
                        // array, turns the whole PlaylistsData into EmptyData, not just that
                        // entry.
                        JsonArray contentArray = jsonObject.getAsJsonArray("content");
                        PlaylistsData playlistsData = new PlaylistsData();
                        // An empty content array gives an empty PlaylistsData; entries are added
                        // in array order.
                        for (int i = 0; i < contentArray.size(); i++) {
                            JsonObject playlistObject = contentArray.get(i).getAsJsonObject();
                            String id = playlistObject.getAsJsonPrimitive("id").getAsString();
                            String name = playlistObject.getAsJsonPrimitive("name").getAsString();
                            String explanation = playlistObject.getAsJsonPrimitive("explanation").getAsString();
                            String art = playlistObject.getAsJsonPrimitive("art").getAsString();
                            playlistsData.add(new PlaylistData(id, name, explanation, art));
                        }
                        return playlistsData;
                    }
                    case 7: {
                        String id = jsonObject.getAsJsonPrimitive("id").getAsString();
                        String title = jsonObject.getAsJsonPrimitive("title").getAsString();
                        // The author comes from the "channelTitle" key, and both the low and the
                        // high art URLs are required.
                        String author = jsonObject.getAsJsonPrimitive("channelTitle").getAsString();
                        String imgLow = jsonObject.getAsJsonPrimitive("artLow").getAsString();
                        String imgHigh = jsonObject.getAsJsonPrimitive("artHigh").getAsString();
                        return new StreamData(id, title, author, imgLow, imgHigh);
                    }
                    // Unknown type numbers, such as 8 or -1, map to EmptyData in the same way as
                    // malformed items.
                    default: {
                        return new EmptyData();
                    }
                }
            } catch (Exception e) {
                // Catches any exception from the reads above, whether a null member, the wrong
                // JSON kind or a bad number, so the failure stays local to this one item.
                return new EmptyData();
            }
        }
    }
}
