/*
 * Maps the Comment table of product reviews with ActiveAndroid, keyed by a unique text id. Queries
 * list all reviews or one product's, newest first by the date column, and deletes clear all
 * reviews or one product's.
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

@Table(name="Comment",id="_id")
public class Comment extends Model implements Serializable
{
    /**
     * Unique with REPLACE, so saving a review id again overwrites the stored review.
     */
    @Column(name="id",unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    public String id;
    @Column(name="id_product")
    @Expose
    public String id_product;
    @Column(name="name")
    @Expose
    public String name;
    /**
     * rating is text, so callers convert it before using it as a number.
     */
    @Column(name="rating")
    @Expose
    public String rating;
    @Column(name="title")
    @Expose
    public String title;
    @Column(name="content")
    @Expose
    public String content;
    @Column(name="date")
    @Expose
    public String date;
    public Comment()
    {
        super();
    }

    /**
     * Only assigns fields; the row is written when save() is called.
     */
    public Comment(String fid, String fid_product, String fname, String frating, String ftitle, String fcontent, String fdate)
    {
        super();
        this.id = fid;
        this.id_product = fid_product;
        this.name = fname;
        this.rating = frating;
        this.title = ftitle;
        this.content = fcontent;
        this.date = fdate;


    }

    /**
     * date is text, so this order is chronological only when dates sort textually, as "2019-03-01"
     * after "2019-02-28" does; a format like "01/03/2019" would not.
     */
    public static List<Comment> getListComments()
    {
        List<Comment> list = new Select()
                .all()
                .from(Comment.class)
                .orderBy("date DESC")
                .execute();

        return list;
    }

    /**
     * Same textual date ordering, limited to one product's rows.
     */
    public static List<Comment> getListCommentsByProductId(String id_product)
    {
        List<Comment> list  = new Select()
                .all()
                .from(Comment.class)
                .where("id_product = ? ",id_product)
                .orderBy("date DESC")
                .execute();
        return list;
    }

    /**
     * Removes every review but keeps the table.
     */
    public static void dropTable()
    {
        new Delete().from(Comment.class).execute();
    }

    /**
     * Deletes one product's reviews only.
     */
    public static void deleteCommentsByProductId(String id_product)
    {
        new Delete().from(Comment.class).where("id_product = ? ",id_product).execute();
    }
}
