/*
 * Maps the Categories table with ActiveAndroid, keyed by the unique text id. Static queries list
 * all categories, or only those whose parentID is 2, sorted by name; dropTable deletes every row.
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

@Table(name = "Categories", id = "_id")
public class Categories extends Model implements Serializable {
    @Expose
    @Column(name = "image")
    public String image;
    @Expose
    @Column(name = "parentID")
    public String parentID;
    @Expose
    @Column(name = "name")
    public String name;
    @Expose
    @Column(name = "description")
    public String description;
    @Expose
    @Column(name = "updated")
    public String updated;
    /**
     * Unique with REPLACE: saving a category whose id exists replaces the stored row.
     */
    @Expose
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;

    public Categories() {
        super();
    }
    /**
     * The parameters run id, parentID, name, description, updated, image, which differs from the
     * field order above, so callers must follow this signature.
     */
    public Categories(String id, String parentID, String name, String description, String updated, String image) {
        super();
        this.image  = image;
        this.parentID = parentID;
        this.name = name;
        this.description = description;
        this.updated = updated;
        this.id = id;
    }

    public static List<Categories> getCategoriesList() {
        List<Categories> list = new Select()
                .all()
                .from(Categories.class)
                .orderBy("name ASC")
                .execute();

        return list;
    }

    /**
     * Only rows with parentID 2 are returned, so children of any other category never appear here.
     */
    public static List<Categories> getCategoriesParentList() {
        List<Categories> list = new Select()
                .all()
                .from(Categories.class)
                .orderBy("name ASC")
                .where("parentID = 2")
                .execute();

        return list;
    }

    /**
     * Deletes all rows; the table structure remains.
     */
    public static void dropTable() {
        new Delete().from(Categories.class).execute();
    }
}
