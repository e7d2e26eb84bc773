/*
 * Stores provinces as id and name pairs in a local ActiveAndroid table. It can list them all or
 * clear them.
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

@Table(id = "_id", name = "Province")
public class Province extends Model implements Serializable {

    /**
     * A province saved again with the same id replaces the stored row because of REPLACE.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public String id;

    @Column(name = "name")
    @Expose
    public String name;


    public Province() {
        super();
    }

    public Province(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * There is no ORDER BY, so the order is whatever SQLite returns.
     */
    public static List<Province> getListProvinces() {
        List<Province> list = new Select().all().from(Province.class)
                .execute();
        return list;
    }


    /**
     * Deletes all provinces.
     */
    public static void dropTable(){
        new Delete().from(Province.class).execute();
    }
}
