/*
 * Stores carrier options per product in a local ActiveAndroid table, linked to a product through
 * the id_product string. Product.getProductById uses the filtered overload to attach carriers to a
 * product. The unfiltered list and deleteTable work across all products at once.
 */
package obnoro.com.embargos.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(id = "_id", name = "ProductCarriers")
public class ProductCarriers extends Model implements Serializable {

    /**
     * This column, not id, carries the unique REPLACE constraint. The same id may therefore appear
     * on several rows, for example once for each product.
     */
    @Column(name = "id_carrier_product", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public  String id_carrier_product;

    @Column(name = "name")
    @Expose
    public  String name;

    /**
     * Compared as text against the argument of getListProductCarriers(String).
     */
    @Column(name = "id_product")
    @Expose
    public  String id_product;

    @Column(name = "id")
    @Expose
    public  String id;

    @Column(name = "delay")
    @Expose
    public  String delay;

    @Column(name = "price")
    @Expose
    public  String price;

    public ProductCarriers() {
        super();
    }

    public ProductCarriers(String id_carrier_product, String name, String id_product, String id, String delay, String price) {
        this.id_carrier_product = id_carrier_product;
        this.name = name;
        this.id_product = id_product;
        this.id = id;
        this.delay = delay;
        this.price = price;
    }

    /**
     * Returns carriers for every product with no filter or ordering.
     */
    public static List<ProductCarriers> getListProductCarriers() {
        List<ProductCarriers> list = new Select().all().from(ProductCarriers.class)
                .execute();
        return list;
    }

    /**
     * Exact match on id_product. No match gives an empty list, which Product.getProductById
     * attaches as is.
     */
    public static List<ProductCarriers> getListProductCarriers(String id_product) {
        List<ProductCarriers> list = new Select().all().from(ProductCarriers.class)
                .where("id_product = ? ", id_product)
                .execute();
        return list;
    }


    /**
     * Removes every carrier row for all products at once.
     */
    public static void deleteTable(){
        new Delete().from(ProductCarriers.class).execute();
    }
}
