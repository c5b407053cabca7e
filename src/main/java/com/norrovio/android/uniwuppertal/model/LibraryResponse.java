/*
 * Gson maps the library API reply into info texts and a list of LibraryItem entries. Each item has
 * an Address and a list of Service entries with opening hours. Several getters turn null into ""
 * or an empty list. Address.toString produces HTML-style text: a bold building, then <br
 * />-separated lines for the rest.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class representing the response returned by the library API.
 */
public class LibraryResponse extends Response {

    private String info;

    @SerializedName("additional_info")
    private String additionalInfo;

    private ArrayList<LibraryItem> libraries;

    public String getInfo() {
        return info;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public ArrayList<LibraryItem> getLibraries() {
        return libraries;
    }

    public class LibraryItem implements Serializable {

        private String name;

        private String campus;

        private Address address;

        private ArrayList<Service> services;

        @SerializedName("image_list")
        private String imageList;

        @SerializedName("image_detail")
        private String imageDetails;

        public String getName() {
            // Null names and campuses are returned as "" so callers can use them without a null
            // check.
            return name == null ? "" : name;
        }

        public String getCampus() {
            return campus == null ? "" : campus;
        }

        public Address getAddress() {
            return address;
        }

        public ArrayList<Service> getServices() {
            return services;
        }

        public String getImageList() {
            return imageList;
        }

        public String getImageDetails() {
            return imageDetails;
        }

        public class Address implements Serializable {

            private String building;

            private String street;

            private String zip;

            private String city;

            private String phone;

            public String getBuilding() {
                // The building is wrapped in bold tags; a null building gives "", which also drops
                // the first line break in toString.
                return building == null ? "" : "<b>" + building + "</b>";
            }

            public String getPhone() {
                return phone;
            }

            @Override
            public String toString() {
                // Example: building "B", street "S", zip "Z" and city "C" give "<b>B</b><br />S<br
                // />Z C".
                StringBuilder sb = new StringBuilder(getBuilding());

                // A break is added only when text already precedes it, so an empty start produces
                // no leading <br />.
                appendLineBreak(sb);
                sb.append(street);

                appendLineBreak(sb);
                sb.append(zip);

                // The space between zip and city is written only when a zip is present.
                if (!TextUtils.isEmpty(zip)) {
                    sb.append(" ");
                }
                sb.append(city);

                return sb.toString();
            }

            private void appendLineBreak(StringBuilder sb) {
                if (sb.length() > 0) {
                    sb.append("<br />");
                }
            }
        }

        public class Service implements Serializable {

            private String name;

            private String period;

            @SerializedName("opening_hours")
            private ArrayList<OpeningHours> openingHours;

            public String getName() {
                return name;
            }

            public String getPeriod() {
                return period;
            }

            public ArrayList<OpeningHours> getOpeningHours() {
                // A missing list is replaced once by an empty list, which is stored and returned
                // on every later call.
                if (openingHours == null) {
                    openingHours = new ArrayList<OpeningHours>();
                }
                return openingHours;
            }
        }
    }
}
