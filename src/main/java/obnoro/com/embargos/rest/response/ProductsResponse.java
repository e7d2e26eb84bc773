package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Product;

/**
 * A page of products under "data", with the paging under "meta.list".
 * Every field is @Expose: most callers parse with excludeFieldsWithoutExposeAnnotation.
 */
public class ProductsResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    public List<Product> data;

    @Expose
    @SerializedName("meta")
    public ProductsMetaResponse meta;

    public class ProductsMetaResponse {

        @Expose
        public ProductsListResponse list;
    }

    public class ProductsListResponse {

        @Expose
        public int total;

        @Expose
        public int limit;

        @Expose
        public int offset;
    }
}
