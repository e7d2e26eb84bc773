/*
 * Gson target for a user profile: "data" holds identity fields, a list of addresses and a settings
 * object.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Address;

public class UserDataResponse extends BaseResponse {

    @SerializedName("data")
    public UserResponse data;

    public class UserResponse {

        @SerializedName("id")
        public String id;

        @SerializedName("group")
        public String group;

        @SerializedName("name")
        public String name;

        @SerializedName("surname")
        public String surname;

        /**
         * birthday stays a raw string and is not parsed into a date.
         */
        @SerializedName("birthday")
        public String birthday;

        @SerializedName("email")
        public String email;

        /**
         * A user can have several addresses, each mapped to an Address object.
         */
        @SerializedName("address")
        public List<Address> address;

        /**
         * settings is kept as a raw JsonObject tree, so its keys are read by hand rather than
         * bound to fields.
         */
        public JsonObject settings;
    }
}
