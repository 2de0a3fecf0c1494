/*
 * Gson shape of a larger reply made of a success flag, a message and a content object. The content
 * holds a status, several ad_* strings, pro_package, the home and discover item lists, a Message
 * and audio/video Options. The lists typed as Serializable get a per-item model only when parsed
 * with the Gson that registers ApiManager's deserializer.
 */
package com.seldanix.evreni.abb.network.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LogResponse {

    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("content")
    public Content content;

    /**
     * Builds a reply with only success set; message and content stay null until they are filled
     * in.
     */
    public LogResponse(boolean success) {
        this.success = success;
    }

    public class Content {
        @SerializedName("status")
        public int status;
        @SerializedName("ad_app")
        public String ad_app;
        @SerializedName("ad_banner")
        public String ad_banner;
        @SerializedName("ad_recycler")
        public String ad_recycler;
        @SerializedName("ad_splash")
        public String ad_splash;
        @SerializedName("ad_download")
        public String ad_download;
        @SerializedName("pro_package")
        public String pro_package;
        /**
         * Elements are declared as Serializable, so each one goes through the registered
         * deserializer and can come back as a different model class, with EmptyData for unknown or
         * malformed items.
         */
        @SerializedName("home")
        public ArrayList<Serializable> home;
        @SerializedName("discover")
        public ArrayList<Serializable> discover;
        public Message message;
        public Options options;


    }

    public class Message {
        public boolean active = false;
        public int id;
        public String img;
        public String title;
        public String desc;
        public String targetType;
        public String targetSrc;
        public boolean always = false;
    }

    public class Options {
        public Option audio;
        public Option video;
    }

    public class Option {
        public ArrayList<OptionType> download;
        public ArrayList<OptionType> listen;
    }

    /**
     * This is the only static nested class here. It can be created without a LogResponse instance,
     * as the constructors below allow.
     */
    public static class OptionType {
        public String type;
        public String url;
        public String js;
        public String opens;
        public ArrayList<String> allowed;
        public long timeout;
        public boolean checkMimeType = true;

        /**
         * Used by Gson, so that a field missing from the answer keeps its default above.
         */
        public OptionType() {
        }

        public OptionType(String type, String url, String js, String opens, ArrayList<String> allowed, long timeout, boolean checkMimeType) {
            this.type = type;
            this.url = url;
            this.js = js;
            this.opens = opens;
            this.allowed = allowed;
            this.timeout = timeout;
            this.checkMimeType = checkMimeType;
        }
    }
}
