/*
 * Maps the Conversation table of chat conversations, one row per channel, storing the last
 * message's id, author, date and content. It also holds the integer flags is_moderator and read.
 * Queries list conversations newest first, fetch one by channel and count rows whose read is 0.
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

@Table(name = "Conversation", id = "_id")
public class Conversation extends Model implements Serializable {
    /**
     * Unique with REPLACE, so saving a conversation for an existing channel replaces the old row.
     */
    @Expose
    @Column(name = "channel", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String channel;
    @Expose
    @Column(name = "name")
    public String name;
    @Expose
    @Column(name = "cover")
    public String cover;
    @Expose
    @Column(name = "product")
    public String product;
    @Expose
    @Column(name = "last_id")
    public String last_id;
    @Expose
    @Column(name = "authorID")
    public String authorID;
    @Expose
    @Column(name = "date")
    public String date;
    @Expose
    @Column(name = "content")
    public String content;
    /**
     * Stored as an int flag; this class never interprets it.
     */
    @Expose
    @Column(name = "is_moderator")
    public int is_moderator;
    /**
     * 0 counts as unread in getListConversationPending; any other value is treated as read.
     */
    @Expose
    @Column(name = "read")
    public int read;

    public Conversation() {
        super();
    }

    /**
     * Leaves every other field null and read at 0, so once saved such a row counts as pending.
     */
    public Conversation(String fchannel, int is_moderator) {
        super();
        this.channel = fchannel;
        this.is_moderator = is_moderator;
    }

    public Conversation(String fchannel, String fname, String fcover, String fproduct, String flast_id, String fauthorID, String fdate, String fcontent, int fis_moderator, int fread) {
        super();
        this.channel = fchannel;
        this.name = fname;
        this.cover = fcover;
        this.product = fproduct;
        this.last_id = flast_id;
        this.authorID = fauthorID;
        this.date = fdate;
        this.content = fcontent;
        this.is_moderator = fis_moderator;
        this.read = fread;
    }

    /**
     * date is text, so the newest-first order holds only if the date strings sort textually.
     */
    public static List<Conversation> getListConversation() {
        List<Conversation> list = new Select()
                .all()
                .from(Conversation.class)
                .orderBy("date DESC")
                .execute();

        return list;
    }

    /**
     * With the unique channel there is at most one row; null is returned when the channel is
     * unknown.
     */
    public static Conversation getListConversationByChannel(String channel) {
        List<Conversation> list  = new Select()
                .all()
                .from(Conversation.class)
                .where("channel = ? ",channel)
                .execute();
        Conversation conversation = null;
        if (list != null && list.size() > 0) {
            conversation = list.get(0);
        }

        return conversation;
    }

    /**
     * Loads all unread rows and returns how many there are; for example, three rows with read 0
     * and two with read 1 give 3.
     */
    public static int getListConversationPending() {
        List<Conversation> list  = new Select()
                .all()
                .from(Conversation.class)
                .where("read = 0 ")
                .execute();
        int conversationPendings = 0;
        if (list != null) {
            conversationPendings = list.size();
        }

        return conversationPendings;
    }

    /**
     * Deletes all conversations while keeping the table.
     */
    public static void dropTable() {
        new Delete().from(Conversation.class).execute();
    }
}
