/*
 * Gson target for a category list: the reply's "data" array becomes CategoriesDataResponse
 * entries.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResponse extends BaseResponse {

    @SerializedName("data")
    public List<CategoriesDataResponse> data;

    public class CategoriesDataResponse {
        @Expose
        public String id;
        @Expose
        public String parentID;
        @Expose
        public String name;
        @Expose
        public String description;
        @Expose
        public String image;
        @Expose
        public String updated;
    }
}
