/*
 * Gson target for the reply to a posted message. The message sits two levels deep, under
 * data.data, as a single object.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessagesPostResponse extends BaseResponse {

    @SerializedName("data")
    public MessagesDataListResponse data;

    public class MessagesDataListResponse {
        /**
         * Typed with MessagesResponse.MessagesDataResponse, so the posted message is parsed with
         * that class's fields, not with those declared below.
         */
        @SerializedName("data")
        public MessagesResponse.MessagesDataResponse data;
    }

    public class MessagesDataResponse {
        @Expose
        public String id;

        @Expose
        public String channel;

        @Expose
        public String content;

        @Expose
        public String date;

        @Expose
        public String title;

        public MessagesAuthorDataResponse author;
    }

    public class MessagesAuthorDataResponse {
        @Expose
        public String email;

        @Expose
        public String name;

        @Expose
        public String icon;

        @Expose
        public boolean isModerator;

        @Expose
        public String id;

        @Expose
        public String url;
    }
}
