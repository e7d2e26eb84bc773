/*
 * Caches products in a local ActiveAndroid table split into two groups by the online column: 1 and
 * 0. Each group is listed and cleared on its own. Lists ordered by the updated text column come
 * back newest-first when the strings sort that way. The list fields without @Column are never
 * stored in this table. getProductById fills comments, combinations and carrier from the Comment,
 * Combinations and ProductCarriers tables using the same product id. No method here fills status.
 */
package obnoro.com.embargos.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(id = "_id", name = "Product")
public class Product extends Model implements Serializable {

    /**
     * REPLACE on the unique id means a refreshed product overwrites its earlier row.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public int id;

    @Column(name = "quantity")
    @Expose
    public int quantity;

    @Column(name = "name")
    @Expose
    public String name;

    @Column(name = "statusdata")
    @Expose
    public String statusdata;

    @Column(name = "created")
    @Expose
    public String created;

    @Column(name = "updated")
    @Expose
    public String updated;

    @Column(name = "price")
    @Expose
    public String price;

    @Column(name = "cover")
    @Expose
    public String cover;

    @Column(name = "description_short")
    @Expose
    public String description_short;

    @Column(name = "description")
    @Expose
    public String description;

    /**
     * getListProductsOnline takes 1 and the shop queries and deletes take 0. A row with any other
     * value shows up only in getListProducts.
     */
    @Column(name = "online")
    @Expose
    public int online;

    @Column(name = "oldPrice")
    @Expose
    public String oldPrice;


    @Expose
    public List<Comment> comments;

    @Expose
    public List<Combinations> combinations;

    @Expose
    public List<String> status;

    @Expose
    public List<ProductCarriers> carrier;



    public Product() {
        super();
    }

    public Product(int id, int quantity, String name, String statusdata, String created, String updated, String price, String cover, String description_short, String description, int online,String oldPrice) {
        this.id = id;
        this.quantity = quantity;
        this.name = name;
        this.statusdata = statusdata;
        this.created = created;
        this.updated = updated;
        this.price = price;
        this.cover = cover;
        this.description_short = description_short;
        this.description = description;
        this.online = online;
        this.oldPrice = oldPrice;
    }

    /**
     * Returns both groups together, ordered by the updated string descending.
     */
    public static List<Product> getListProducts() {
        List<Product> list = new Select().all().from(Product.class)
                .orderBy("updated DESC")
                .execute();
        return list;
    }

    public static List<Product> getListProductsOnline() {
        List<Product> list = new Select().all().from(Product.class)
                .where("online = 1")
                .orderBy("updated DESC")
                .execute();
        return list;
    }

    public static List<Product> getListProductsShop() {
        List<Product> list = new Select().all().from(Product.class)
                .where("online = 0")
                .orderBy("updated DESC")
                .execute();
        return list;
    }

    /**
     * Only rows with online = 0 contribute. Each int id becomes its decimal string, for example id
     * 42 becomes "42". Null items are skipped. No matching rows gives an empty list, not null.
     */
    public static List<String> getListIdsProducts() {

        List<Product> list = new Select().all().from(Product.class)
                .where("online = 0")
                .orderBy("updated DESC")
                .execute();


        List<String> idsProductList = new ArrayList<>();

        if (list != null) {
            if (list.size() > 0) {

                for (Product item : list) {
                    if (item != null) {
                        idsProductList.add(String.valueOf(item.id));
                    }
                }

            }
        }

        return idsProductList;
    }


    /**
     * Runs four queries with the same id: the product row, its comments, its combinations and its
     * carriers. It returns null when no product row exists. The comment and combination queries
     * still run in that case, but their results are discarded.
     */
    public static Product getProductById(String id) {
        List<Product> list = new Select().all().from(Product.class)
                .where("id = ? ", id)
                .execute();

        List<Comment> comments = Comment.getListCommentsByProductId(id);
        Product product = null;
        if (list != null) {
            if (list.size() > 0) {
                product = list.get(0);
            }
        }

        List<Combinations> combinations = Combinations.getListCombinationsByProductId(id);

        // Comments and combinations are assigned even if those lookups returned null. Carriers
        // below are assigned only when their list is non-null.
        if (product != null) {
            product.comments = comments;
            product.combinations = combinations;
        }

        List<ProductCarriers> productCarriers = ProductCarriers.getListProductCarriers(id);
        if (product != null && productCarriers != null) {
            product.carrier = productCarriers;
        }

        return product;
    }

    /**
     * Clears only the online = 0 group, so rows with online = 1 survive.
     */
    public static void deleteTableShop() {
        new Delete().from(Product.class).where("online = 0").execute();
    }

    /**
     * Clears only the online = 1 group; the online = 0 rows stay.
     */
    public static void deleteTableOnline() {
        new Delete().from(Product.class).where("online = 1").execute();
    }
}
