/*
 * Holds a top-level drawer entry: a label, a pending-notification count that defaults to zero, and
 * a list of DrawerChildItem entries that starts empty and is never null at construction.
 */
package obnoro.com.embargos.ui.adapters;

import java.util.ArrayList;
import java.util.List;

public class DrawerItem {
    public String string;
    public int pendingNotification;
    public List<DrawerChildItem> children = new ArrayList<>();

    public DrawerItem(String string) {
        this.string = string;
    }

    public DrawerItem(String string, int pendingNotification) {
        this.string = string;
        this.pendingNotification = pendingNotification;
    }

    /**
     * Updates the count in place; any view showing it must be refreshed by its owner.
     */
    public void setPendingNotification(int pendingNotification){
        this.pendingNotification = pendingNotification;
    }
}
