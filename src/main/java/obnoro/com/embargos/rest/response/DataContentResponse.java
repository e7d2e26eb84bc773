/*
 * Gson target for a combined content reply. The "data" object bundles social content, categories,
 * legal texts and shops in one response.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Categories;
import obnoro.com.embargos.model.Legal;
import obnoro.com.embargos.model.Shops;

public class DataContentResponse extends BaseResponse {

    @SerializedName("data")
    public DataAllResponse data;

    public class DataAllResponse extends BaseResponse {

        /**
         * Typed Object, so Gson fills it with generic maps, lists, strings or numbers, which the
         * reader must inspect.
         */
        @SerializedName("social")
        public Object social;

        @SerializedName("categories")
        public List<Categories> categories;

        @SerializedName("legal")
        public List<Legal> legal;

        @SerializedName("shops")
        public List<Shops> shops;
    }
}
