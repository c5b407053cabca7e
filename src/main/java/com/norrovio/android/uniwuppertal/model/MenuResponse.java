/*
 * Gson maps the menu API reply into canteens, each with days, menus and prices. The outer response
 * caches values it derives: canteen names, and the distinct menu day timestamps in sorted order,
 * with their minimum and maximum. calculateMinMaxDate fills that date cache on first use, and the
 * date getters and hasMenusOnSpecificDay read it. Canteen.getSelectedDay picks the Day that falls
 * on the same calendar date as a timestamp. Menu text getters re-decode their strings, and Price
 * formats amounts with two decimals and a euro sign.
 */
package com.norrovio.android.uniwuppertal.model;

import android.util.Log;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Model class representing the response returned by the menu API.
 */
public class MenuResponse extends Response {

    private static final String TAG = "MenuResponse";

    /**
     * "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 2.5 becomes "2.50"
     * and 0.8 becomes "0.80". The separator follows the default locale, so German gives "2,50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

    private ArrayList<Canteen> canteens;

    /**
     * Built on the first call and then reused, so later changes to canteens are not reflected.
     */
    private ArrayList<String> names;

    private long minDate;

    private long maxDate;

    /**
     * The distinct menu day timestamps, ascending. The field stays null until calculateMinMaxDate
     * runs with a non-empty canteen list.
     */
    private ArrayList<Long> sortedDates;

    public ArrayList<Canteen> getCanteens() {
        return canteens;
    }

    public ArrayList<String> getCanteenNames() {
        if (names == null) {
            names = new ArrayList<String>();
            if (canteens != null) {
                for (Canteen canteen : canteens) {
                    names.add(canteen.getName());
                }
            }
        }
        return names;
    }

    public long getMinDate() {
        // Zero means "not computed yet". With no canteens nothing is set, so 0 is returned and
        // recomputed on each call.
        if (minDate == 0) {
            calculateMinMaxDate();
        }
        return minDate;
    }

    public long getMaxDate() {
        if (maxDate == 0) {
            calculateMinMaxDate();
        }
        return maxDate;
    }

    /**
     * Checks whether any menus are available for any canteen at a specific day.
     * @param day the day to check for.
     * @return true if there is at least one menu available, otherwise false.
     */
    public boolean hasMenusOnSpecificDay(long day) {
        // With a null or empty canteen list the cache stays null and the method returns false.
        if (sortedDates == null) {
            calculateMinMaxDate();
        }

        if (sortedDates != null) {
            for (int i = 0; i < sortedDates.size(); i++) {
                // A match counts when DateUtil.isSameDay accepts the pair, so a day can match
                // without being the exact stored timestamp.
                if (DateUtil.isSameDay(day, sortedDates.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void calculateMinMaxDate() {
        // The map serves as a set of keys; its value 0 is never read. Example: days [t1,t2] in one
        // canteen and [t2,t3] in another give keys t1, t2, t3, so min is t1 and max is t3.
        LinkedHashMap<Long, Integer> uniqueDates = new LinkedHashMap<>();
        if (canteens != null && !canteens.isEmpty()) {
            for (int i = 0; i < canteens.size(); i++) {
                // Canteens without a day list are skipped rather than failing.
                if (canteens.get(i).getDay() != null) {
                    for (int j = 0; j < canteens.get(i).getDay().size(); j++) {
                        uniqueDates.put(canteens.get(i).getDay().get(j).getDay(), 0);
                    }
                }
            }
            sortedDates = new ArrayList<>(uniqueDates.keySet());
            if (!sortedDates.isEmpty()) {
                Collections.sort(sortedDates);
                minDate = sortedDates.get(0);
                maxDate = sortedDates.get(sortedDates.size() - 1);
            } else {
                // With canteens present but no days, both bounds become the current time, so later
                // getter calls skip recomputing.
                minDate = System.currentTimeMillis();
                maxDate = System.currentTimeMillis();
            }
        }
    }

    public class Canteen implements Serializable {

        private String name;

        private String image;

        private String description;

        private ArrayList<Services> services;

        private ArrayList<Day> day;

        public String getName() {
            return name == null ? "" : name;
        }

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public ArrayList<Services> getServices() {
            return services;
        }

        public ArrayList<Day> getDay() {
            return day;
        }

        public void setDay(ArrayList<Day> day) {
            this.day = day;
        }

        /**
         * Retrieves the {@link Day} of the corresponding day of the supplied timestamp.
         * @param selectedDate timestamp for which a {@link Day} should be retrieved.
         * @return a {@link Day} of the corresponding day if available, otherwise null.
         */
        public Day getSelectedDay(long selectedDate) {
            // The calendars use the default time zone; the locale sets only calendar conventions
            // such as the first day of the week.
            Calendar dayOfMenu = Calendar.getInstance(Locale.GERMANY);
            Calendar selectedCalendar = Calendar.getInstance(Locale.GERMANY);
            selectedCalendar.setTimeInMillis(selectedDate);

            if (day != null) {
                Iterator<Day> iterator = day.iterator();
                while (iterator.hasNext()) {
                    Day menuDay = iterator.next();
                    dayOfMenu.setTimeInMillis(menuDay.getDay());
                    // Year plus day-of-year means any time on the same calendar day matches. The
                    // first such Day in list order is returned.
                    if (dayOfMenu.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                            && dayOfMenu.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return menuDay;
                    }
                }
            }
            return null;
        }

        public class Services implements Serializable {

            private String name;

            @SerializedName("opening_hours")
            private ArrayList<OpeningHours> openingHours;

            public String getName() {
                return name == null ? "" : name;
            }

            public ArrayList<OpeningHours> getOpeningHours() {
                if (openingHours == null) {
                    openingHours = new ArrayList<OpeningHours>();
                }
                return openingHours;
            }
        }

        public class Day implements Serializable {

            // timestamp of the day this menu is added for
            private long day;

            private ArrayList<Menu> menu;

            public long getDay() {
                return day;
            }

            public void setDay(long day) {
                this.day = day;
            }

            public ArrayList<Menu> getMenu() {
                return menu;
            }

            public void setMenu(ArrayList<Menu> menu) {
                this.menu = menu;
            }

            public class Menu implements Serializable {

                private String name;

                private String side;

                private String category;

                private Price price;

                public String getName() {
                    if (name != null) {
                        try {
                            // Encodes with the platform default charset, decodes the bytes as
                            // UTF-8 and writes the result back to the field. Each call repeats
                            // this on the previous result.
                            name = new String(name.getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // Java platforms must support UTF-8, so this catch exists only because
                            // the named-charset constructor declares the checked exception.
                            Log.w(TAG, "How could UTF-8 be unsupported?", e);
                        }
                    }
                    // Null becomes "", matching the side and category getters.
                    return name == null ? "" : name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getSide() {
                    if (side != null) {
                        try {
                            side = new String(side.getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.w(TAG, "How could UTF-8 be unsupported?", e);
                        }
                    }
                    return side == null ? "" : side;
                }

                public void setSide(String side) {
                    this.side = side;
                }

                public String getCategory() {
                    if (category != null) {
                        try {
                            category = new String(category.getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.w(TAG, "How could UTF-8 be unsupported?", e);
                        }
                    }
                    return category == null ? "" : category;
                }

                public void setCategory(String category) {
                    this.category = category;
                }

                public Price getPrice() {
                    return price;
                }
                
                public void setPrice(Price price) {
                    this.price = price;
                }

                public class Price implements Serializable {

                    private double student;

                    private double staff;

                    private double guest;

                    public String getStudentPrice() {
                        // The euro sign follows without a space, e.g. 3.1 becomes "3.10€" in a
                        // locale using a point.
                        return MenuResponse.PRICE_FORMAT.format(student) + '\u20AC';
                    }

                    public void setStudent(double student) {
                        this.student = student;
                    }

                    public String getStaffPrice() {
                        return MenuResponse.PRICE_FORMAT.format(staff) + '\u20AC';
                    }

                    public void setStaff(double staff) {
                        this.staff = staff;
                    }

                    public String getGuestPrice() {
                        return MenuResponse.PRICE_FORMAT.format(guest) + '\u20AC';
                    }

                    public void setGuest(double guest) {
                        this.guest = guest;
                    }
                }
            }
        }
    }
}
