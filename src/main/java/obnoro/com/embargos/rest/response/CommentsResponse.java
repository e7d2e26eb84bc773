/*
 * Gson target for a comments reply: the "data" array becomes a list of Comment objects.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Comment;

public class CommentsResponse extends BaseResponse {

    @SerializedName("data")
    public List<Comment> data;
}
