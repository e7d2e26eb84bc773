/*
 * Maps the AttribComb table, in which each row links an attribute (id_attrib) to a combination
 * (id_comb) of a product (id_product), with its value, group and type. Static queries select rows
 * by attribute, product or combination, and deletes clear everything or one product.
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

@Table(name="AttribComb",id="_id")
public class AttribComb extends Model implements Serializable
{
    /**
     * Unlike most tables here, id has no unique constraint, so saving the same link twice stores
     * two rows.
     */
    @Column(name="id")
    @Expose
    public String id;

    @Column(name="id_attrib")
    @Expose
    public String id_attrib;

    @Column(name="id_comb")
    @Expose
    public String id_comb;
    @Column(name="value")
    @Expose
    public String value;
    @Column(name="id_product")
    @Expose
    public String id_product;
    @Column(name="group_att")
    @Expose
    public String group_att;
    @Column(name="type_att")
    @Expose
    public String type_att;
    public AttribComb()
    {
        super();
    }

    public AttribComb(String fid, String fid_attrib, String fid_comb, String fvalue, String fid_product, String fgroup_att, String ftype_att)
    {
        super();
        this.id = fid;
        this.id_attrib = fid_attrib;
        this.id_comb = fid_comb;
        this.value	= fvalue;
        this.id_product	= fid_product;
        this.group_att	= fgroup_att;
        this.type_att	= ftype_att;
    }

    public static List<AttribComb> getListAttribComb()
    {
        List<AttribComb> list = new Select()
                .all()
                .from(AttribComb.class)
                .execute();

        return list;
    }

    /**
     * Returns only the id_comb of each matching row, duplicates included, and an empty list when
     * none match.
     */
    public static List<String> getListAttribCombByIdAttribute(String id_attrib)
    {
        List<AttribComb> list  = new Select()
                .all()
                .from(AttribComb.class)
                .where("id_attrib = ? ",id_attrib)
                .execute();

        List<String> comb = new ArrayList<String>();
        for (AttribComb item : list)
        {
            comb.add(item.id_comb);
        }
        return comb;
    }

    /**
     * id_attrib is a text column, so the ordering is textual: "10" sorts before "9".
     */
    public static List<AttribComb> getListAttribCombByIdProduct(String id_product)
    {
        List<AttribComb> list  = new Select()
                .all()
                .from(AttribComb.class)
                .where("id_product = ? ",id_product)
                .orderBy("id_attrib")
                .execute();
        return list;
    }

    /**
     * Gives every attribute link of one combination, in the same textual id_attrib order.
     */
    public static List<AttribComb> getListAttribCombByIdComb(String id_comb)
    {
        List<AttribComb> list  = new Select()
                .all()
                .from(AttribComb.class)
                .where("id_comb = ? ",id_comb)
                .orderBy("id_attrib")
                .execute();
        return list;
    }

    /**
     * Despite the name, this deletes all rows and leaves the table in place.
     */
    public static void dropTable()
    {
        new Delete().from(AttribComb.class).execute();
    }

    /**
     * Removes only one product's links, leaving other products' rows untouched.
     */
    public static void deleteAttribCombByIdProduct(String id_product)
    {
        new Delete().from(AttribComb.class).where("id_product = ? ",id_product).execute();
    }
}
