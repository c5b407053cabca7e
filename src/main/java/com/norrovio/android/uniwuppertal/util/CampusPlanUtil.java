/*
 * Reads a campus map description for one campus id from the area_maps.plist asset and turns it
 * into a CampusPlan. loadCampus first checks a static cache; on a miss it opens and parses the
 * whole property list, looks up the id, converts the five fields, stores the plan in the cache and
 * closes the stream.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.norrovio.android.uniwuppertal.model.CampusPlan;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Util class to load the campus map dependent on the campus id.
 */
public class CampusPlanUtil {

    private static final String TAG = CampusPlanUtil.class.getName();

    private static final String KEY_IMAGE = "image";
    private static final String KEY_PIXEL_ORIGIN = "pixelOrigin";
    private static final String KEY_COORDINATE_ORIGIN = "coordinateOrigin";
    private static final String KEY_MAP_ANGLE_DEGREES = "mapAngleDegrees";
    private static final String KEY_PIXELS_PER_METER = "pixelsPerMeter";

    /**
     * Lives for the whole process; only successful loads are stored, so an unknown id re-reads and
     * re-parses the file on every call.
     */
    private static final HashMap<String, CampusPlan> MAP_CAMPUS_PLAN = new HashMap<>();

    public static CampusPlan loadCampus(Context context, String campusId) {
        // Parse the plist file and look for the id of the campus
        CampusPlan campusPlan = MAP_CAMPUS_PLAN.get(campusId);

        // A missing asset, an unreadable file or an id absent from the root dictionary all end
        // with null being returned.
        if (campusPlan == null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("area_maps.plist");
            } catch (IOException e) {
                Log.e(TAG, "Error while loading file area_maps.plist", e);
            }

            NSDictionary root = null;

            if (inputStream != null) {
                // Read the file
                try {
                    root = (NSDictionary) PropertyListParser.parse(inputStream);
                } catch (IOException | PropertyListFormatException | ParseException |
                        ParserConfigurationException | SAXException e) {
                    e.printStackTrace();
                }

                // If not null, load the campus with the corresponding campus id
                if (root != null) {
                    NSObject campusObject = root.get(campusId);

                    // Only a dictionary entry counts; an id mapped to any other plist type is
                    // treated like a missing id.
                    if (campusObject != null && campusObject instanceof NSDictionary) {
                        campusPlan = new CampusPlan();
                        NSDictionary campusDictionary = (NSDictionary) campusObject;

                        // Set the image
                        campusPlan.setImage(campusDictionary.get(KEY_IMAGE).toString());

                        // Set the pixel origin
                        String pixelOriginString = campusDictionary.get(KEY_PIXEL_ORIGIN).toString();
                        // pixelOrigin holds two comma-separated integers, e.g. "120,340" gives
                        // {120, 340}; a space after the comma makes Integer.parseInt throw,
                        // because it does not trim.
                        String[] pixelOrigin = pixelOriginString.split(",");
                        campusPlan.setPixelOrigin(new int[]{
                                Integer.parseInt(pixelOrigin[0]),
                                Integer.parseInt(pixelOrigin[1])
                        });

                        // Set the coordinate origin
                        String coordinateOriginString = campusDictionary.get(KEY_COORDINATE_ORIGIN).toString();
                        // coordinateOrigin is split the same way into two floats; Float.parseFloat
                        // accepts surrounding spaces, only the first two parts are used, and fewer
                        // than two parts throws.
                        String[] coordinateOrigin = coordinateOriginString.split(",");
                        campusPlan.setCoordinateOrigin(new float[]{
                                Float.parseFloat(coordinateOrigin[0]),
                                Float.parseFloat(coordinateOrigin[1])
                        });

                        // Set the map angle in degrees
                        campusPlan.setMapAngleDegrees(Float.parseFloat(campusDictionary.get(KEY_MAP_ANGLE_DEGREES)
                                .toString()));

                        // Set pixels per meter
                        campusPlan.setPixelsPerMeter(Float.parseFloat(campusDictionary.get(KEY_PIXELS_PER_METER)
                                .toString()));

                        // Caching happens only after every field has parsed, so a plan that threw
                        // partway is never stored.
                        MAP_CAMPUS_PLAN.put(campusId, campusPlan);
                    }
                }

                // Closing here runs whether or not root or the campus entry was found, so both the
                // success and the not-found paths release the stream.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close InputStream", e);
                }
            }
        }

        return campusPlan;
    }
}
