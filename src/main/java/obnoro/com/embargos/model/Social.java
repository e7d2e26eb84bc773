package obnoro.com.embargos.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A social link stored through ActiveAndroid: title holds the server key (facebook, twitter, ...),
 * content its link and position the drawer position given by Utils.getSocialPosition.
 */
@Table(id = "_id", name = "Social")
public class Social extends Model implements Serializable {

    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public String id;

    @Column(name = "title")
    @Expose
    public String title;

    @Column(name = "content")
    @Expose
    public String content;

    @Column(name = "position")
    @Expose
    public int position;


    public Social() {
        super();
    }

    /**
     * Returns every stored link sorted by position ascending.
     */
    public static List<Social> getListSocial() {
        List<Social> list = new Select().all().from(Social.class)
                .orderBy("position")
                .execute();
        return list;
    }

    /**
     * The link's name in R.array.socials_names at its position; the server's key when there is none.
     */
    public String label(String[] names) {
        return position >= 0 && position < names.length ? names[position] : title;
    }

    public static void dropTable(){
        new Delete().from(Social.class).execute();
    }
}
