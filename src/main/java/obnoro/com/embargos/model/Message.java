/*
 * Keeps chat-style messages in a local ActiveAndroid table, keyed by a unique string id and tagged
 * with a channel. Reads come back ordered by the date column, either across all channels or for a
 * single channel. dropTable clears all of them.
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

@Table(id = "_id", name = "Message")
public class Message extends Model implements Serializable {

    /**
     * With REPLACE on the unique id, a message that is received again overwrites its stored copy
     * rather than duplicating it.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public String id;

    @Column(name = "channel")
    @Expose
    public String channel;

    @Column(name = "content")
    @Expose
    public String content;

    @Column(name = "date")
    @Expose
    public String date;

    @Column(name = "title")
    @Expose
    public String title;

    /**
     * Stored as an int column rather than a boolean.
     */
    @Column(name = "is_moderator")
    @Expose
    public int is_moderator;

    public Message(String id, String channel, String content, String date, String title ,int is_moderator) {
        this.id = id;
        this.channel = channel;
        this.content = content;
        this.date = date;
        this.title = title;
        this.is_moderator = is_moderator;
    }

    public Message() {
        super();
    }


    /**
     * date is a text column, so ASC compares strings. That follows time order only when the stored
     * strings sort that way, such as zero-padded, year-first formats.
     */
    public static List<Message> getListMessages() {
        List<Message> list = new Select().all().from(Message.class)
                .orderBy("date ASC")
                .execute();
        return list;
    }

    /**
     * The channel name is bound as a parameter and must match exactly. An unknown channel yields
     * an empty list.
     */
    public static List<Message> getListMessagesByChannel(String channelName) {
        List<Message> list = new Select().all().from(Message.class)
                .where("channel = ?",channelName)
                .orderBy("date ASC")
                .execute();
        return list;
    }


    /**
     * Deletes every message row; the table stays.
     */
    public static void dropTable(){
        new Delete().from(Message.class).execute();
    }
}
