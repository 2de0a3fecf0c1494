/*
 * Serves every route from two MockWebServer instances, plain HTTP and HTTPS, which share one
 * Dispatcher. answer() picks a handler by the first path segment and joins the remaining segments
 * into a route; any exception a handler throws comes back as a 500 JSON envelope. Handlers build
 * their answers only from the catalogue object read once in the constructor. They look entries up
 * by id through find/findBy and match queries with words/matches, where every lowercased word must
 * occur as a substring. start() keeps one instance per class loader in a static field and
 * republishes the system properties on every call, so the ports stay fixed until stop(). trust()
 * runs inside listen() before the servers start, so a client built right after start() already
 * trusts the HTTPS port.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in, for tests and the start example only, for every server the app talks to: the app's
 * API server (POST log, GET search with next-page paging, playlistDetails, source), the search
 * suggestion service, the mp3 convert service, MusicBrainz (release and artist search XML), the
 * Cover Art Archive (release images JSON) and the tutube search, plus the media and image files
 * their answers point to. Every answer is computed from stubs/data/catalogue.json (folder set by
 * the system property "stubs.data") and the request; media come from stubs/data/media, images
 * from stubs/data/img (stream art is named "id-low.jpg" / "id-high.jpg", cover art "file.jpg" and
 * "file-250.jpg").
 *
 * Use: {@code StandInServer.start()} binds 127.0.0.1 on two free ports (plain HTTP for the
 * services and images, HTTPS for the media files, since DownloadService accepts TLS only), sets the
 * system properties abb.api_url, abb.suggestion_url, abb.convert_url, tagger.musicbrainz_url,
 * tagger.coverartarchive_url and tagger.tutube_url to its own addresses, and makes this JVM trust
 * its certificate (made at start): javax.net.ssl.trustStore points at a trust store holding it,
 * which every OkHttpClient reads when it is built, and HttpsURLConnection gets a matching default
 * socket factory. Call start() before ApiManager or a tagger client is first used: they keep their
 * address once built (for the whole Robolectric sandbox), so start() is idempotent and tests leave
 * the server running (stop() ends it). {@code httpUrl(path)} / {@code httpsUrl(path)} give its
 * addresses; {@code setAds(Boolean)} turns the log answer's ad ids on, off, or (null) back to the
 * catalogue's "ads.on".
 */
public final class StandInServer {
    private static StandInServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final File dataDir;
    private final JsonObject catalogue;
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private volatile Boolean adsOn;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer(new File(System.getProperty("stubs.data", "stubs/data")));
            server.listen();
            running = server;
        }
        running.publish();
        return running;
    }

    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.http.shutdown();
            running.https.shutdown();
            running = null;
        }
    }

    public String httpUrl(String path) {
        return "http://127.0.0.1:" + http.getPort() + "/" + path;
    }

    public String httpsUrl(String path) {
        return "https://127.0.0.1:" + https.getPort() + "/" + path;
    }

    public void setAds(Boolean on) {
        adsOn = on;
    }

    private void listen() throws Exception {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
        trust(certificate);
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);

        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return json(500, envelope(false, String.valueOf(e), null));
                }
            }
        };
        for (MockWebServer server : Arrays.asList(http, https)) {
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.setDispatcher(dispatcher);
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
    }

    /**
     * Points the settings at this instance; each class loader (a Robolectric sandbox, plain JUnit)
     * has its own instance, as it has its own ApiManager.
     */
    private void publish() {
        System.setProperty("abb.api_url", httpUrl("api/"));
        System.setProperty("abb.suggestion_url", httpUrl("suggest/"));
        System.setProperty("abb.convert_url", httpUrl("convert/"));
        System.setProperty("tagger.musicbrainz_url", httpUrl("musicbrainz/ws/2/"));
        System.setProperty("tagger.coverartarchive_url", httpUrl("coverartarchive/"));
        System.setProperty("tagger.tutube_url", httpUrl("tutube/"));
    }

    /**
     * OkHttp builds each client's trust manager from the default TrustManagerFactory (Conscrypt's
     * under Robolectric, the JDK's elsewhere); both read javax.net.ssl.trustStore when a client is
     * built. HttpsURLConnection (ExoPlayer's data source) keeps its own default socket factory.
     */
    private static void trust(HeldCertificate certificate) throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Instances in other class loaders of this JVM added theirs to the same store.
        File file = new File(System.getProperty("javax.net.ssl.trustStore", ""));
        if (file.getName().startsWith("stand-in-trust")) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, password);
            }
        } else {
            store.load(null, password);
            file = File.createTempFile("stand-in-trust", ".p12");
            file.deleteOnExit();
        }
        store.setCertificateEntry("stand-in-" + store.size(), certificate.certificate());
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private MockResponse answer(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        String route = String.join("/", segments.subList(1, segments.size()));
        switch (segments.get(0)) {
            case "api":
                return api(route, url, request);
            case "suggest":
                if (route.equals("complete/search")) return suggestions(url.queryParameter("q"));
                break;
            case "convert":
                if (route.equals("fetch")) return convert(url.queryParameter("video"));
                if (route.startsWith("download/")) return convertedFile(segments.get(2));
                break;
            case "musicbrainz":
                // The real search answers 400 to a term with an unescaped colon ("recording:Intro: Dawn").
                if (fieldQuery(url.queryParameter("query"))[1].contains(":")) return new MockResponse().setResponseCode(400).setBody("Unable to parse search");
                if (route.equals("ws/2/release")) return xml(releaseSearch(url.queryParameter("query")));
                if (route.equals("ws/2/artist")) return xml(artistSearch(url.queryParameter("query")));
                break;
            case "coverartarchive":
                if (route.startsWith("release/")) return coverArt(segments.get(2));
                break;
            case "tutube":
                if (route.equals("search")) return tutubeSearch(url.queryParameter("q"));
                break;
            case "media":
            case "img":
                return file(segments.get(0), segments.get(segments.size() - 1));
        }
        return json(404, envelope(false, "Not found: " + url.encodedPath(), null));
    }

    // ---- the app's API server ----

    private MockResponse api(String route, HttpUrl url, RecordedRequest request) {
        switch (route) {
            case "log":
                return json(200, log(form(request.getBody().readUtf8())));
            case "search":
                return json(200, search(url.queryParameter("q"), url.queryParameter("next")));
            case "playlistDetails":
                return json(200, playlistDetails(url.queryParameter("id")));
            case "source":
                return json(200, source(url.queryParameter("id"), url.queryParameter("type")));
        }
        return json(404, envelope(false, "Unknown route: " + route, null));
    }

    private JsonObject log(Map<String, String> form) {
        for (String field : new String[]{"locale", "timezone", "countryCode", "debug"}) {
            if (!form.containsKey(field)) {
                return envelope(false, "Missing field: " + field, null);
            }
        }
        JsonObject ads = catalogue.getAsJsonObject("ads");
        boolean withAds = adsOn != null ? adsOn : ads.get("on").getAsBoolean();
        JsonObject content = new JsonObject();
        content.addProperty("status", catalogue.get("status").getAsInt());
        for (String key : new String[]{"ad_app", "ad_banner", "ad_recycler", "ad_splash", "ad_download"}) {
            content.addProperty(key, withAds ? ads.get(key).getAsString() : "");
        }
        content.addProperty("pro_package", catalogue.get("pro_package").getAsString());
        content.add("home", items(catalogue.getAsJsonArray("home")));
        content.add("discover", items(catalogue.getAsJsonArray("discover")));

        JsonObject message = catalogue.getAsJsonObject("message").deepCopy();
        message.addProperty("img", httpUrl("img/" + message.get("img").getAsString()));
        message.addProperty("targetSrc", link(message.get("targetSrc").getAsString()));
        content.add("message", message);

        JsonObject options = new JsonObject();
        JsonObject given = catalogue.getAsJsonObject("options");
        for (String kind : new String[]{"audio", "video"}) {
            JsonObject lists = new JsonObject();
            for (String use : new String[]{"download", "listen"}) {
                JsonArray list = new JsonArray();
                for (JsonElement type : given.getAsJsonObject(kind).getAsJsonArray(use)) {
                    list.add(option(type.getAsString(), kind));
                }
                lists.add(use, list);
            }
            options.add(kind, lists);
        }
        content.add("options", options);
        return envelope(true, "", content);
    }

    /**
     * "api" and "convertmp3.io" options ask this server; their page fields are unused, yet every
     * key the app reads is sent. "allowed" names the Content-Type that this server's media have.
     */
    private JsonObject option(String type, String kind) {
        JsonObject option = new JsonObject();
        option.addProperty("type", type);
        option.addProperty("url", "");
        option.addProperty("js", "");
        option.addProperty("opens", "self");
        JsonArray allowed = new JsonArray();
        allowed.add(kind.equals("audio") ? "audio/mpeg" : "video/mp4");
        option.add("allowed", allowed);
        option.addProperty("timeout", 0);
        option.addProperty("checkMimeType", false);
        return option;
    }

    /**
     * Expands the catalogue's home/discover entries into the items the app decodes by "type". An
     * entry naming a stream, playlist or notification that the catalogue lacks gives an item with
     * only its id, which the app turns into EmptyData.
     */
    private JsonArray items(JsonArray entries) {
        JsonArray items = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            int type = entry.get("type").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            switch (type) {
                case 0:
                    item.addProperty("artLow", httpUrl("img/" + entry.get("art").getAsString()));
                    break;
                case 2:
                    item.addProperty("title", entry.get("title").getAsString());
                    break;
                case 4: {
                    JsonObject notification = find("notifications", entry.get("notification"));
                    if (notification == null) {
                        item.add("id", entry.get("notification"));
                        break;
                    }
                    merge(item, notification);
                    item.remove("art");
                    item.addProperty("artLow", httpUrl("img/" + notification.get("art").getAsString()));
                    item.addProperty("trigger", link(notification.get("trigger").getAsString()));
                    break;
                }
                case 5:
                    merge(item, playlist(entry.get("playlist").getAsString()));
                    break;
                case 6: {
                    JsonArray content = new JsonArray();
                    for (JsonElement id : entry.getAsJsonArray("playlists")) {
                        content.add(playlist(id.getAsString()));
                    }
                    item.add("content", content);
                    break;
                }
                case 7:
                    merge(item, stream(entry.get("stream").getAsString()));
                    break;
            }
            items.add(item);
        }
        return items;
    }

    private JsonObject search(String query, String next) {
        String q = query == null ? "" : query;
        for (String word : words(q)) {
            for (JsonElement refused : catalogue.getAsJsonArray("refusedWords")) {
                if (word.equals(refused.getAsString())) {
                    return songs(false, "+18", q, null, new ArrayList<>());
                }
            }
        }
        List<JsonObject> matches = matchingStreams(q);
        int offset;
        try {
            offset = next == null ? 0 : Integer.parseInt(next);
        } catch (NumberFormatException e) {
            offset = -1;
        }
        if (offset < 0 || offset > matches.size()) {
            return songs(false, "Invalid page token.", q, null, new ArrayList<>());
        }
        int end = Math.min(matches.size(), offset + catalogue.get("pageSize").getAsInt());
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject s : matches.subList(offset, end)) {
            page.add(stream(s.get("id").getAsString()));
        }
        return songs(true, "", q, end < matches.size() ? String.valueOf(end) : null, page);
    }

    private JsonObject playlistDetails(String id) {
        JsonObject playlist = find("playlists", id);
        if (playlist == null) {
            return songs(false, "Unknown playlist.", id, null, new ArrayList<>());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement stream : playlist.getAsJsonArray("streams")) {
            list.add(stream(stream.getAsString()));
        }
        return songs(true, "", id, null, list);
    }

    /**
     * A stream gives its audio or video file only when its "sources" list has "api"; the lists
     * are then sent, empty or not.
     */
    private JsonObject source(String id, String type) {
        JsonObject stream = find("streams", id);
        if (stream == null) {
            return envelope(false, "Unknown id.", null);
        }
        if (!"audio".equals(type) && !"video".equals(type)) {
            return envelope(false, "Unknown type.", null);
        }
        JsonObject content = new JsonObject();
        content.add("audio", new JsonArray());
        content.add("video", new JsonArray());
        JsonElement file = stream.get(type);
        if (has(stream, "sources", "api") && !file.isJsonNull()) {
            JsonObject source = new JsonObject();
            source.addProperty("source", httpsUrl("media/" + file.getAsString()));
            source.addProperty("title", stream.get("title").getAsString());
            content.getAsJsonArray(type).add(source);
        }
        return envelope(true, content.getAsJsonArray(type).size() > 0 ? "" : "No source.", content);
    }

    // ---- suggestions, convert ----

    private MockResponse suggestions(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (String key : new String[]{"title", "channelTitle"}) {
            for (JsonElement stream : catalogue.getAsJsonArray("streams")) {
                JsonElement text = stream.getAsJsonObject().get(key);
                if (text.getAsString().toLowerCase(Locale.ROOT).contains(q) && !list.contains(text) && list.size() < 10) {
                    list.add(text);
                }
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(query);
        answer.add(list);
        return json(200, answer);
    }

    /**
     * fetch?video=<watch URL> gives a link on this server that answers with one redirect to the
     * HTTPS mp3, for streams whose "sources" list has "convert".
     */
    private MockResponse convert(String video) {
        String id = video == null ? "" : video.replaceFirst("^.*[?&]v=", "");
        JsonObject answer = new JsonObject();
        if (convertible(id) != null) {
            answer.addProperty("link", httpUrl("convert/download/" + id));
        } else {
            answer.addProperty("error", "Video could not be converted.");
        }
        return json(200, answer);
    }

    private MockResponse convertedFile(String id) {
        String file = convertible(id);
        if (file == null) {
            return json(404, envelope(false, "Not found.", null));
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", httpsUrl("media/" + file));
    }

    private String convertible(String id) {
        JsonObject stream = find("streams", id);
        if (stream == null || !has(stream, "sources", "convert") || stream.get("audio").isJsonNull()) {
            return null;
        }
        return stream.get("audio").getAsString();
    }

    // ---- MusicBrainz, Cover Art Archive, tutube ----

    /**
     * Lucene-like "field:term" queries: recording matches the titles of a release's recordings,
     * release its title, artist its artists' names; a bare term matches any of them.
     */
    private String releaseSearch(String query) {
        String[] parsed = fieldQuery(query);
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (JsonElement element : catalogue.getAsJsonArray("releases")) {
            JsonObject release = element.getAsJsonObject();
            StringBuilder recordings = new StringBuilder();
            for (JsonElement id : release.getAsJsonArray("recordings")) {
                JsonObject stream = find("streams", id);
                recordings.append(stream.get("title").getAsString()).append(' ');
            }
            StringBuilder artists = new StringBuilder();
            StringBuilder credits = new StringBuilder();
            for (JsonElement name : release.getAsJsonArray("artists")) {
                JsonObject artist = findBy("artists", "name", name.getAsString());
                artists.append(name.getAsString()).append(' ');
                credits.append("<name-credit><artist id=\"").append(esc(artist.get("id").getAsString())).append("\"><name>")
                        .append(esc(name.getAsString())).append("</name></artist></name-credit>");
            }
            String title = release.get("title").getAsString();
            String text = parsed[0].equals("recording") ? recordings.toString()
                    : parsed[0].equals("release") ? title
                    : parsed[0].equals("artist") ? artists.toString()
                    : recordings + " " + title + " " + artists;
            if (matches(text, parsed[1])) {
                count++;
                list.append("<release id=\"").append(esc(release.get("id").getAsString())).append("\"><title>").append(esc(title))
                        .append("</title><status>").append(esc(release.get("status").getAsString())).append("</status><artist-credit>")
                        .append(credits).append("</artist-credit></release>");
            }
        }
        // Results keep catalogue order and carry no score attribute. The list always reports
        // offset 0 and holds every match, whatever limit or offset the request gives. The real
        // MusicBrainz search instead ranks releases by score and pages them by those parameters.
        return "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\"><release-list count=\"" + count + "\" offset=\"0\">"
                + list + "</release-list></metadata>";
    }

    private String artistSearch(String query) {
        String[] parsed = fieldQuery(query);
        StringBuilder list = new StringBuilder();
        int count = 0;
        // Only the artist name is matched here, and the field before the colon is dropped, so
        // "country:GB" is matched against names. The real MusicBrainz search honours the field. As
        // with releases, the result has no score and always reports offset 0.
        for (JsonElement element : catalogue.getAsJsonArray("artists")) {
            JsonObject artist = element.getAsJsonObject();
            if (matches(artist.get("name").getAsString(), parsed[1])) {
                count++;
                list.append("<artist id=\"").append(esc(artist.get("id").getAsString())).append("\"><name>")
                        .append(esc(artist.get("name").getAsString())).append("</name><country>")
                        .append(esc(artist.get("country").getAsString())).append("</country><area><name>")
                        .append(esc(artist.get("area").getAsString())).append("</name></area></artist>");
            }
        }
        return "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\"><artist-list count=\"" + count + "\" offset=\"0\">"
                + list + "</artist-list></metadata>";
    }

    /**
     * 404 for an unknown release or one without images, as the real archive answers.
     */
    private MockResponse coverArt(String releaseId) {
        JsonObject release = find("releases", releaseId);
        if (release == null || release.getAsJsonArray("images").size() == 0) {
            return new MockResponse().setResponseCode(404).setBody("No cover art found for release " + releaseId);
        }
        JsonArray images = new JsonArray();
        for (JsonElement element : release.getAsJsonArray("images")) {
            JsonObject given = element.getAsJsonObject();
            String file = given.get("file").getAsString();
            // Each image gets only approved, front, back, image and thumbnails. The real Cover Art
            // Archive also sends id, types, comment and edit for every image.
            JsonObject image = new JsonObject();
            image.addProperty("approved", true);
            image.add("front", given.get("front"));
            image.add("back", given.get("back"));
            image.addProperty("image", httpUrl("img/" + file + ".jpg"));
            JsonObject thumbnails = new JsonObject();
            thumbnails.addProperty("small", httpUrl("img/" + file + "-250.jpg"));
            thumbnails.addProperty("250", httpUrl("img/" + file + "-250.jpg"));
            thumbnails.addProperty("large", httpUrl("img/" + file + ".jpg"));
            thumbnails.addProperty("500", httpUrl("img/" + file + ".jpg"));
            image.add("thumbnails", thumbnails);
            images.add(image);
        }
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        // The real archive gives the release's MusicBrainz page here. This link points back at
        // this server, where answer() finds no "release/…" route under "musicbrainz" and answers
        // 404.
        answer.addProperty("release", httpUrl("musicbrainz/release/" + releaseId));
        return json(200, answer);
    }

    private MockResponse tutubeSearch(String query) {
        JsonArray songs = new JsonArray();
        for (JsonObject s : matchingStreams(query == null ? "" : query)) {
            songs.add(stream(s.get("id").getAsString()));
        }
        JsonObject content = new JsonObject();
        content.add("songs", songs);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("content", content);
        return json(200, answer);
    }

    // ---- files ----

    /**
     * Media carry a Content-Disposition with their file name (the convert check needs ".mp3");
     * MockResponse adds Content-Length.
     */
    private static final Map<String, String> TYPES = Map.of("mp3", "audio/mpeg", "mp4", "video/mp4", "png", "image/png", "jpg", "image/jpeg");

    private MockResponse file(String folder, String name) throws IOException {
        File file = new File(new File(dataDir, folder), name);
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404).setBody("No such file: " + name);
        }
        MockResponse response = new MockResponse()
                .setHeader("Content-Type", TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"))
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        if (folder.equals("media")) {
            response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }
        return response;
    }

    // ---- helpers ----

    /**
     * The catalogue's streams whose title and channel match the query, in catalogue order.
     */
    private List<JsonObject> matchingStreams(String query) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement stream : catalogue.getAsJsonArray("streams")) {
            JsonObject s = stream.getAsJsonObject();
            if (matches(s.get("title").getAsString() + " " + s.get("channelTitle").getAsString(), query)) {
                matches.add(s);
            }
        }
        return matches;
    }

    private JsonObject stream(String id) {
        JsonObject stream = find("streams", id);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        if (stream != null) {
            item.add("title", stream.get("title"));
            item.add("channelTitle", stream.get("channelTitle"));
            item.addProperty("artLow", httpUrl("img/" + id + "-low.jpg"));
            item.addProperty("artHigh", httpUrl("img/" + id + "-high.jpg"));
        }
        return item;
    }

    private JsonObject playlist(String id) {
        JsonObject playlist = find("playlists", id);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        if (playlist != null) {
            item.add("name", playlist.get("name"));
            item.add("explanation", playlist.get("explanation"));
            item.addProperty("art", httpUrl("img/" + playlist.get("art").getAsString()));
        }
        return item;
    }

    private JsonObject find(String list, Object id) {
        return findBy(list, "id", id instanceof JsonElement ? ((JsonElement) id).getAsString() : (String) id);
    }

    private JsonObject findBy(String list, String key, String value) {
        for (JsonElement element : catalogue.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonObject object, String list, String value) {
        for (JsonElement element : object.getAsJsonArray(list)) {
            if (element.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            into.add(field.getKey(), field.getValue());
        }
    }

    /**
     * Every word of the query must occur in the text, ignoring case.
     */
    private static boolean matches(String text, String query) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words(query)) {
            if (!lower.contains(word)) return false;
        }
        return true;
    }

    private static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static String[] fieldQuery(String query) {
        String q = query == null ? "" : query.trim();
        String field = "";
        int colon = q.indexOf(':');
        if (colon > 0 && q.substring(0, colon).matches("[a-z]+")) {
            field = q.substring(0, colon);
            q = q.substring(colon + 1);
        }
        return new String[]{field, q.replace("\"", " ")};
    }

    private String link(String target) {
        return target.startsWith("/") ? httpUrl(target.substring(1)) : target;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JsonObject envelope(boolean success, String message, JsonObject content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        if (content != null) answer.add("content", content);
        return answer;
    }

    private JsonObject songs(boolean success, String message, String query, String next, List<JsonObject> songs) {
        JsonObject content = new JsonObject();
        content.addProperty("query", query);
        content.addProperty("next", next);
        JsonArray list = new JsonArray();
        songs.forEach(list::add);
        content.add("songs", list);
        return envelope(success, message, content);
    }

    private MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
