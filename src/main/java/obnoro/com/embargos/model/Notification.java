/*
 * Holds notifications in a local ActiveAndroid table keyed by a unique int id, with int columns
 * used as on/off flags for delivery channels and read state. Static queries return all
 * notifications, one by id, one by iBeacon value, those with neither iBeacon nor geofence set, or
 * the count of unread ones. Lookups that return a single Notification give the first matching row,
 * or null when nothing matches.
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

@Table(id = "_id", name = "Notification")
public class Notification extends Model implements Serializable {

    /**
     * This id is an int, but getListNotificationById binds a String. SQLite applies the column's
     * integer affinity to the bound text, so "12" matches id 12.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public int id;

    @Column(name = "title")
    @Expose
    public String title;

    @Column(name = "content")
    @Expose
    public String content;

    @Column(name = "url")
    @Expose
    public String url;

    /**
     * featured, facebook, push, iBeacon and geofence are ints. The queries in this class treat 0
     * as off.
     */
    @Column(name = "featured")
    @Expose
    public int featured;

    @Column(name = "facebook")
    @Expose
    public int facebook;

    @Column(name = "push")
    @Expose
    public int push;

    @Column(name = "iBeacon")
    @Expose
    public int iBeacon;

    @Column(name = "geofence")
    @Expose
    public int geofence;

    @Column(name = "date")
    @Expose
    public String date;

    @Column(name = "until")
    @Expose
    public String until;

    /**
     * Rows with read = 0 are the ones getListNotificationPending counts.
     */
    @Column(name = "read")
    @Expose
    public int read;

    @Column(name = "productID")
    @Expose
    public String productID;

    @Column(name = "greeting")
    @Expose
    public String greeting;

    public Notification() {
        super();
    }

    public Notification(int id, String title, String content, String url, int featured, int facebook, int push, int iBeacon, int geofence, String date, String until, int read,String productID,String greeting) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.featured = featured;
        this.facebook = facebook;
        this.push = push;
        this.iBeacon = iBeacon;
        this.geofence = geofence;
        this.date = date;
        this.until = until;
        this.read = read;
        this.productID = productID;
        this.greeting = greeting;
    }

    /**
     * With no ORDER BY, rows come back in whatever order SQLite returns them.
     */
    public static List<Notification> getListNotification() {
        List<Notification> list = new Select().all().from(Notification.class)
                .execute();
        return list;
    }


    /**
     * The unique id allows at most one row. The first element is returned, and null when the list
     * is empty.
     */
    public static Notification getListNotificationById(String valueID) {
        Notification notification = null;
        List<Notification> list = new Select().all().from(Notification.class)
                .where("id = ? ",valueID)
                .execute();

        if(list!=null){
            if(list.size()>0){
                notification = list.get(0);
            }
        }

        return notification;
    }


    /**
     * A row qualifies only when both flags are 0. A row with either flag nonzero is left out.
     */
    public static List<Notification> getListNotificationNoBeaconNoGeofence() {
        List<Notification> list = new Select().all().from(Notification.class)
                .where("iBeacon = 0 and geofence = 0")
                .execute();
        return list;
    }



    /**
     * Shares its name with the list method but returns a single row. LIKE compares the text form
     * of the iBeacon column to valueID. Without % or _ in valueID this acts as an equality test,
     * ignoring ASCII case.
     */
    public static Notification getListNotification(String valueID) {
        Notification notification = null;
        List<Notification> list = new Select().all().from(Notification.class)
                .where("iBeacon LIKE ? ",valueID)
                .execute();

        if(list!=null){
            if(list.size()>0){
                notification = list.get(0);
            }
        }

        return notification;
    }


    /**
     * Loads every unread row and returns the list size, so no unread rows gives 0.
     */
    public static int getListNotificationPending() {
        int numberElements = 0;
        List<Notification> list = new Select().all().from(Notification.class)
                .where("read = 0 ")
                .execute();

        if(list!=null){
            numberElements = list.size();
        }

        return numberElements;
    }

    /**
     * Deletes every notification.
     */
    public static void deleteItems(){
        new Delete().from(Notification.class).execute();
    }
}
