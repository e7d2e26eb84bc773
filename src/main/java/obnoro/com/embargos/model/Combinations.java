/*
 * Maps the Combinations table, in which each row holds one combination's price, stock quantity and
 * previous price for a product, all as text. Lookups go by product or by product and combination
 * id, and deletes clear everything or one product.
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

@Table(name="Combinations",id="_id")
public class Combinations extends Model implements Serializable
{

    /**
     * Unique with REPLACE, so re-saving a combination id overwrites its price and quantity.
     */
    @Column(name="id",unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    public String id;
    /**
     * price, quantity and oldPrice are stored as strings; callers must parse them before doing
     * arithmetic.
     */
    @Column(name="price")
    @Expose
    public String price;
    @Column(name="quantity")
    @Expose
    public String quantity;
    @Column(name="oldPrice")
    @Expose
    public String oldPrice;
    @Column(name="id_product")
    @Expose
    public String id_product;
    public Combinations()
    {
        super();
    }

    public Combinations(String fid, String fid_product, String fprice, String fquantity, String foldPrice)
    {
        super();
        this.id = fid;
        this.id_product = fid_product;
        this.price = fprice;
        this.quantity = fquantity;
        this.oldPrice = foldPrice;
    }

    public static List<Combinations> getListCombinations()
    {
        List<Combinations> list = new Select()
                .all()
                .from(Combinations.class)
                .execute();
        return list;
    }

    /**
     * Returns the first row that matches both ids, or null when there is none.
     */
    public static Combinations getListCombinationsByProductId(String id_product, String id_comb)
    {
        Combinations item = null;
        List<Combinations> list  = new Select()
                .all()
                .from(Combinations.class)
                .where("id_product = ? AND id = ?",id_product, id_comb)
                .execute();
        if (list != null && list.size() > 0) {
            item = list.get(0);
        }
        return item;
    }

    /**
     * An unknown product gives an empty list, not null.
     */
    public static List<Combinations> getListCombinationsByProductId(String id_product)
    {
        List<Combinations> list  = new Select()
                .all()
                .from(Combinations.class)
                .where("id_product = ? ",id_product)
                .execute();
        return list;
    }

    /**
     * Clears every combination of every product.
     */
    public static void dropTable()
    {
        new Delete().from(Combinations.class).execute();
    }

    /**
     * Used per product, this leaves other products' combinations as they were.
     */
    public static void deleteCombinationsByProductId(String id_product)
    {
        new Delete().from(Combinations.class).where("id_product = ? ",id_product).execute();
    }
}
