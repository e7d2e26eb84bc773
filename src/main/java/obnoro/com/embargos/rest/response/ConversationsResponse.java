/*
 * Gson target for the conversation list. Each entry under "data" names a channel, cover, name and
 * product, and holds its latest message with that message's author. All values except isModerator
 * are kept as strings, dates included.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationsResponse extends BaseResponse {

    @SerializedName("data")
    public List<ConversationDataResponse> data;

    public class ConversationDataResponse {
        @Expose
        public String channel;

        @Expose
        public String cover;

        @Expose
        public String name;

        @Expose
        public String product;

        public ConversationChannelDataResponse last;
    }

    public class ConversationChannelDataResponse {
        @Expose
        public String id;

        @Expose
        public String channel;

        @Expose
        public String content;

        @Expose
        public String date;

        @Expose
        public ConversationAuthorDataResponse author;
    }

    public class ConversationAuthorDataResponse {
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
