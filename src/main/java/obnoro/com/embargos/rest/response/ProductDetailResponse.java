/*
 * Gson target for a product read from the top level of the reply, with no "data" wrapper. It holds
 * prices as strings, quantity as an int, status labels, combinations with attribute groups,
 * carriers, comments and features.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;

import java.util.List;

import obnoro.com.embargos.model.Comment;
import obnoro.com.embargos.model.Features;

public class ProductDetailResponse extends BaseResponse {

    @Expose
    public int id;

    @Expose
    public String name;

    @Expose
    public String description;

    @Expose
    public String description_short;

    /**
     * Prices are strings and need parsing before arithmetic, while quantity is an int.
     */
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

    @Expose
    public int quantity;

    @Expose
    public List<String> status;

    @Expose
    public List<ProductCombinationsResponse> combinations;

    @Expose
    public List<ProductCarriersResponse> carriers;

    /**
     * Comments are wrapped in an object whose "data" key holds the list, not given as a bare
     * array.
     */
    @Expose
    public ProductCommentsResponse comments;

    @Expose
    public List<Features> features;

    /**
     * A combination has its own price, old price and quantity, all strings, and lists the
     * attribute groups that define it.
     */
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

    /**
     * Each group entry pairs an attribute id with a group name and value, all as strings.
     */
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

    /**
     * Carrier price and delay are strings taken as delivered.
     */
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

    public class ProductCommentsResponse {

        @Expose
        public List<Comment> data;
    }
}
