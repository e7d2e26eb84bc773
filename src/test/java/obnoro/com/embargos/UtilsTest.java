package obnoro.com.embargos;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import obnoro.com.embargos.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the screens rest on: when they fall back to their own error text, and prices and dates as shown. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void errorTextFallbackPricesAndDates() {
        // no error (a failed Facebook sign-in) and an error page that isn't the server's JSON: the screen's own text
        assertNull(Utils.getErrorDescription(null));
        Response page = new Response("http://localhost/", 502, "Bad Gateway", Collections.<Header>emptyList(), new TypedByteArray("text/html", "<html>".getBytes()));
        // A 502 whose body is HTML rather than the server's JSON also gives null.
        assertNull(Utils.getErrorDescription(RetrofitError.httpError("http://localhost/", page, new GsonConverter(new Gson()), JsonElement.class)));
        // a server price, and the checkout's sums of doubles
        assertEquals("49,90 €", Utils.getPriceFormat("49.9"));
        // String.valueOf of a double sum can carry a long binary tail. The format must still round
        // to two decimals with a comma.
        assertEquals("58,80 €", Utils.getPriceFormat(String.valueOf(54.9 + 3.9)));
        // product and comment dates; message dates in epoch seconds (2015-06-01 12:00 UTC)
        assertEquals("01/06/2015", Utils.getDateFormat("2015-06-01 10:00:00"));
        // Only the date part is checked, since the time shown depends on the device's time zone.
        assertTrue(Utils.getFormatFromTimestamp("1433160000").startsWith("01/06/2015 "));
    }
}
