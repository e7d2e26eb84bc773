/*
 * Gson target for a channel's message list. Each item under "data" holds id, channel, content,
 * date and title as strings, plus an author object.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse extends BaseResponse {

    @SerializedName("data")
    public List<MessagesDataResponse> data;

    /**
     * Describes a nested shape, data.data, holding a list. The top-level data field above reads a
     * flat list instead.
     */
    public class MessagesDataListResponse {
        @SerializedName("data")
        public List<MessagesDataResponse> data;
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
