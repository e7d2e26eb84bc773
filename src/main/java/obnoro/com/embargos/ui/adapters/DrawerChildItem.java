/*
 * Holds one sub-entry of the drawer menu: its position, label text, image resource id and a URL.
 */
package obnoro.com.embargos.ui.adapters;

public class DrawerChildItem {
    public int position;
    public String string;
    public int image;
    public String url;

    public DrawerChildItem(int position, String string, int image, String url) {
        this.position = position;
        this.string = string;
        this.image = image;
        this.url = url;
    }
}
