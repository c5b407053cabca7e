/*
 * Gson maps the navigation drawer configuration into a list of MenuItems, each with an id, a
 * position index, a name, an enabled flag, icon and data URLs and a last-modified string. Item
 * equality and hashing look only at name, enabled flag and the two URLs.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class NavDrawerConfigResponse {

    @SerializedName("menu_items")
    public ArrayList<MenuItems> menuItems;

    public static class MenuItems implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("index")
        public int index;

        @SerializedName("name")
        public String name;

        @SerializedName("enabled")
        public boolean enabled;

        @SerializedName("icon_url")
        public String iconUrl;

        @SerializedName("data_url")
        public String dataUrl;

        @SerializedName("last_modified")
        public String lastModified;

        /**
         * Items that differ only in id, index or lastModified are equal. The exact getClass check
         * means a subclass instance is never equal to a MenuItems.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MenuItems menuItems = (MenuItems) o;
            return enabled == menuItems.enabled &&
                Objects.equals(name, menuItems.name) &&
                Objects.equals(iconUrl, menuItems.iconUrl) &&
                Objects.equals(dataUrl, menuItems.dataUrl);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal items always share a hash
            // code.
            return Objects.hash(name, enabled, iconUrl, dataUrl);
        }
    }
}
