/*
 * Gson target for a product nested under "data". ProductDataResponse mirrors the fields of
 * ProductDetailResponse, with its own copies of the combination, group, carrier and comment
 * classes.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Comment;
import obnoro.com.embargos.model.Features;

public class ProductResponse extends BaseResponse {

    /**
     * The product arrives inside a "data" object, unlike ProductDetailResponse, which reads the
     * fields at the top level.
     */
    @SerializedName("data")
    public ProductDataResponse data;

    public class ProductDataResponse {

        @Expose
        public int id;

        @Expose
        public String name;

        @Expose
        public String description;

        @Expose
        public String description_short;

        @Expose
        public String price;

        @Expose
        public String oldPrice;

        @Expose
        public String cover;

        @Expose
        public String created;

        @Expose
        public String updated;

        /**
         * The product quantity is an int, while combination quantities below are strings.
         */
        @Expose
        public int quantity;

        @Expose
        public List<String> status;

        public List<ProductCombinationsResponse> combinations;

        public List<ProductCarriersResponse> carriers;

        public ProductCommentsResponse comments;

        public List<Features> features;
    }

    public class ProductCombinationsResponse {

        @Expose
        public String id;

        @Expose
        public String id_product;

        @Expose
        public String price;

        @Expose
        public String oldPrice;

        @Expose
        public String quantity;

        @Expose
        public List<ProductGroupsResponse> groups;
    }

    public class ProductGroupsResponse {

        @Expose
        public String id;

        @Expose
        public String type;

        @Expose
        public String id_attr;

        @Expose
        public String group;

        @Expose
        public String value;
    }

    public class ProductCarriersResponse {

        @Expose
        public String id;

        @Expose
        public String name;

        @Expose
        public String price;

        @Expose
        public String delay;
    }

    /**
     * Comments come as an object holding the list under "data", not as a bare array.
     */
    public class ProductCommentsResponse {

        @Expose
        public List<Comment> data;
    }
}
