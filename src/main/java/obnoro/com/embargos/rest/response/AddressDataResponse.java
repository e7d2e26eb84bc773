package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The created or edited address sits under "data".
 */
public class AddressDataResponse extends BaseResponse {

    @SerializedName("data")
    public AddressResponse data;

    public class AddressResponse {

        public String id;

        public String alias;

        public String company;

        public String address1;

        public String address2;

        public String postcode;

        public String phone;

        public String phone_mobile;

        public String vat_number;

        public String name;

        public String surname;

        public String city;

        public String country;

        public String state;
    }
}
