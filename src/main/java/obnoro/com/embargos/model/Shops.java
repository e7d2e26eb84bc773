/*
 * Stores shop locations in a local ActiveAndroid table, including coordinates, contact data, an
 * iBeacon id and a radius. Every value is kept as a string. One query lists all shops sorted by
 * province. The other returns one row for each distinct province. dropTable clears the whole
 * table.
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

@Table(id = "_id", name = "Shops")
public class Shops extends Model implements Serializable {

    /**
     * REPLACE on the unique id, so a shop saved again overwrites its row.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @Expose
    public String id;

    @Column(name = "name")
    @Expose
    public String name;

    /**
     * lat, lon and radius are stored as text. Any numeric parsing is left to the code that reads
     * them.
     */
    @Column(name = "lat")
    @Expose
    public String lat;

    @Column(name = "lon")
    @Expose
    public String lon;

    @Column(name = "address")
    @Expose
    public String address;

    @Column(name = "province")
    @Expose
    public String province;

    @Column(name = "phone")
    @Expose
    public String phone;

    @Column(name = "email")
    @Expose
    public String email;

    @Column(name = "youtubeURL")
    @Expose
    public String youtubeURL;

    @Column(name = "iBeaconID")
    @Expose
    public String iBeaconID;

    @Column(name = "radius")
    @Expose
    public String radius;


    public Shops() {
        super();
    }

    public Shops(String id, String name, String lat, String lon, String address, String province, String phone, String email, String youtubeURL, String iBeaconID, String radius) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.province = province;
        this.phone = phone;
        this.email = email;
        this.youtubeURL = youtubeURL;
        this.iBeaconID = iBeaconID;
        this.radius = radius;
    }

    /**
     * DESC on a text column sorts provinces in reverse string order.
     */
    public static List<Shops> getListShops() {
        List<Shops> list = new Select().all().from(Shops.class)
                .orderBy("province DESC")
                .execute();
        return list;
    }

    /**
     * GROUP BY without any aggregate makes SQLite return one row per distinct province. The other
     * columns in that row come from an arbitrary shop in the group, and with no ORDER BY the group
     * order is not fixed.
     */
    public static List<Shops> getListShopsGroupBy() {
        List<Shops> list = new Select().all().from(Shops.class)
                .groupBy("province")
                .execute();
        return list;
    }


    /**
     * Deletes every shop row.
     */
    public static void dropTable(){
        new Delete().from(Shops.class).execute();
    }
}
