/*
 * Maps the Address table with ActiveAndroid: one row per address, all fields stored as text and
 * marked @Expose for Gson. Static helpers load every row or clear the table.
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

/**
 * The table's row key is "_id", leaving the column "id" free for the address id carried in the
 * data.
 */
@Table(name = "Address", id = "_id")
public class Address extends Model implements Serializable {

    /**
     * Unique with REPLACE, so saving an address whose id already exists replaces that row instead
     * of failing or duplicating.
     */
    @Expose
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;
    @Expose
    @Column(name = "alias")
    public String alias;
    @Expose
    @Column(name = "company")
    public String company;
    @Expose
    @Column(name = "address1")
    public String address1;
    @Expose
    @Column(name = "address2")
    public String address2;
    @Expose
    @Column(name = "postcode")
    public String postcode;
    @Expose
    @Column(name = "phone")
    public String phone;
    @Expose
    @Column(name = "phone_mobile")
    public String phone_mobile;
    @Expose
    @Column(name = "vat_number")
    public String vat_number;
    @Expose
    @Column(name = "name")
    public String name;
    @Expose
    @Column(name = "surname")
    public String surname;
    @Expose
    @Column(name = "city")
    public String city;
    @Expose
    @Column(name = "country")
    public String country;
    @Expose
    @Column(name = "state")
    public String state;
    /**
     * ActiveAndroid needs the no-argument constructor to build instances when loading rows.
     */
    public Address() {
        super();
    }

    /**
     * Arguments follow the column order, id first and state last; the values are only assigned,
     * and nothing is saved until save() is called.
     */
    public Address(String fid, String falias, String fcompany, String faddress1, String faddress2, String fpostcode, String fphone, String fphone_mobile, String fvat_number, String fname, String fsurname, String fcity, String fcountry, String fstate) {

        super();
        this.id             = fid;
        this.alias          = falias;
        this.company        = fcompany;
        this.address1       = faddress1;
        this.address2       = faddress2;
        this.postcode       = fpostcode;
        this.phone          = fphone;
        this.phone_mobile   = fphone_mobile;
        this.vat_number     = fvat_number;
        this.name           = fname;
        this.surname        = fsurname;
        this.city           = fcity;
        this.country        = fcountry;
        this.state          = fstate;
    }

    /**
     * No orderBy is given, so the row order is whatever SQLite returns.
     */
    public static List<Address> getListAddress() {
        List<Address> list = new Select()
                .all()
                .from(Address.class)
                .execute();
        return list;
    }

    /**
     * Removes every row while keeping the table itself.
     */
    public static void deleteItems() {
        new Delete().from(Address.class).execute();
    }
}
