/*
 * Maps the Features table of name and value pairs describing a product, ordered by name. Static
 * helpers list all features or one product's, and delete all of them or one product's.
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

@Table(name="Features",id="_id")
public class Features extends Model implements Serializable
{
    /**
     * No column is unique, so saving the same feature twice keeps both rows;
     * deleteFeaturesByProductId clears a product's rows.
     */
    @Column(name="id_product")
    @Expose
    public String id_product;
    @Column(name="name")
    @Expose
    public String name;
    @Column(name="value")
    @Expose
    public String value;
    public Features()
    {
        super();
    }

    public Features(String fid_product, String fname, String fvalue)
    {
        super();
        this.id_product = fid_product;
        this.name = fname;
        this.value = fvalue;
    }

    public static List<Features> getListFeatures()
    {
        List<Features> list = new Select()
                .all()
                .from(Features.class)
                .orderBy("name")
                .execute();

        return list;
    }

    /**
     * An unknown product gives an empty list, sorted textually by name.
     */
    public static List<Features> getListFeaturesByProductId(String id_product)
    {
        List<Features> list  = new Select()
                .all()
                .from(Features.class)
                .where("id_product = ? ",id_product)
                .orderBy("name")
                .execute();
        return list;
    }

    /**
     * Clears every product's features but leaves the table.
     */
    public static void dropTable()
    {
        new Delete().from(Features.class).execute();
    }

    /**
     * Removes only the rows of the given product.
     */
    public static void deleteFeaturesByProductId(String id_product)
    {
        new Delete().from(Features.class).where("id_product = ? ",id_product).execute();
    }
}
