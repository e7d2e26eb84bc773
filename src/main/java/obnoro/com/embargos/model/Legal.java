/*
 * Stores legal text entries in a local SQLite table through ActiveAndroid, one row per entry with
 * a unique string id and a sort position. Static helpers read every row in position order or empty
 * the table.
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

@Table(id = "_id", name = "Legal")
public class Legal extends Model implements Serializable {

    /**
     * Unique with REPLACE, so saving an entry whose id already exists overwrites that row instead
     * of adding a second one.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public String id;

    @Column(name = "type")
    @Expose
    public String type;

    @Column(name = "key")
    @Expose
    public String key;

    @Column(name = "lang")
    @Expose
    public String lang;

    @Column(name = "title")
    @Expose
    public String title;

    @Column(name = "content")
    @Expose
    public String content;

    @Column(name = "position")
    @Expose
    public int position;


    /**
     * ActiveAndroid builds instances through this no-argument constructor when it loads rows.
     */
    public Legal() {
        super();
    }

    public Legal(String id, String type, String key, String lang, String title, String content, int position) {
        this.id = id;
        this.type = type;
        this.key = key;
        this.lang = lang;
        this.title = title;
        this.content = content;
        this.position = position;
    }

    /**
     * Sorts ascending by position. Neither lang nor type is filtered, so entries for every
     * language come back together.
     */
    public static List<Legal> getLegalContent() {
        List<Legal> list = new Select().all().from(Legal.class)
                .orderBy("position")
                .execute();
        return list;
    }


    /**
     * Removes every row but keeps the table itself.
     */
    public static void dropTable(){
        new Delete().from(Legal.class).execute();
    }
}
