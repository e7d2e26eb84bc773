/*
 * Gson target for the notification list. Each item under "data" holds text fields, several integer
 * flags, and nested lists of shops, images and categories. Every nested class extends
 * BaseResponse, so each level can carry its own error. Dates and coordinates stay strings, and any
 * conversion is left to the reader.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse extends BaseResponse {

    @SerializedName("data")
    public List<NotificationItemResponse> data;

    public class NotificationItemResponse extends BaseResponse {

        @SerializedName("productID")
        public String productID;

        @SerializedName("url")
        public String url;

        /**
         * push, iBeacon, geofence, featured and facebook are read as ints, so their JSON values
         * must be numbers; a missing key leaves 0.
         */
        @SerializedName("push")
        public int push;

        @SerializedName("id")
        public int id;

        @SerializedName("iBeacon")
        public int iBeacon;

        @SerializedName("greeting")
        public String greeting;

        @SerializedName("geofence")
        public int geofence;

        @SerializedName("title")
        public String title;

        /**
         * date and until stay raw strings and are not parsed into time values.
         */
        @SerializedName("date")
        public String date;

        @SerializedName("until")
        public String until;

        @SerializedName("featured")
        public int featured;

        @SerializedName("content")
        public String content;

        @SerializedName("facebook")
        public int facebook;

        @SerializedName("shops")
        public List<NotificationItemShopsResponse> shops;

        @SerializedName("images")
        public List<NotificationItemImagesResponse> images;

        @SerializedName("categories")
        public List<NotificationItemCategoriesResponse> categories;
    }

    public class NotificationItemCategoriesResponse extends BaseResponse {

        /**
         * Here id is an int while parentID is a string, so the two cannot be compared directly.
         */
        @SerializedName("id")
        public int id;

        @SerializedName("parentID")
        public String parentID;

        @SerializedName("name")
        public String name;

        @SerializedName("description")
        public String description;

        @SerializedName("image")
        public String image;

        @SerializedName("updated")
        public String updated;
    }

    public class NotificationItemShopsResponse extends BaseResponse {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("address")
        public String address;

        @SerializedName("province")
        public String province;

        /**
         * lat, lon and radius arrive as strings and must be parsed before any numeric use.
         */
        @SerializedName("lat")
        public String lat;

        @SerializedName("lon")
        public String lon;

        @SerializedName("radius")
        public String radius;

        @SerializedName("email")
        public String email;

        @SerializedName("phone")
        public String phone;

        @SerializedName("youtubeURL")
        public String youtubeURL;

        @SerializedName("iBeaconID")
        public String iBeaconID;
    }

    public class NotificationItemImagesResponse extends BaseResponse {

        @SerializedName("url")
        public String url;
    }
}
