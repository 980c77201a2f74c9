/*
 * Lazily builds and caches the city and zone lists from string-array resources, shared through one
 * instance created when the class loads. getCityList splits each city entry into a City whose id
 * is its position in the array, and getZoneList wraps each zone entry in a Zone the same way. Each
 * list is filled on the first call that finds it empty, and the cached list object itself is
 * returned, so every caller shares it.
 */
package com.mm.android.direct.remoteconfig;

import android.content.Context;

import com.mm.android.direct.gdmssphone.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityHelper implements Serializable{



    /**
     * Cache filled by getCityList, so each City's id equals its index in this list.
     */
    private List<City> cityList = new ArrayList<City>();
    private List<Zone> zoneList = new ArrayList<Zone>();

    private CityHelper() {
    }

    /**
     * The private constructor leaves this as the only instance, so both caches live for the whole
     * process.
     */
    private static final CityHelper helper = new CityHelper();

    public static final CityHelper getHelper() {
        return helper;
    }

    /**
     * Inner (non-static) class, so each Zone keeps a reference to the helper that created it.
     */
    public class Zone implements Serializable {
        public int id;
        public String name;

        public Zone(int id, String name) {
            this.id = id;
            this.name = name;
        }


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public class City implements Serializable{

        public int id;
        public String name;
        public String timeZone;
        public int timeZoneIndex;


        public City(int id, String name, String timeZone, int timeZoneIndex) {
            this.id = id;
            this.name = name;
            this.timeZone = timeZone;
            this.timeZoneIndex = timeZoneIndex;
        }


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public int getTimeZoneIndex() {
            return timeZoneIndex;
        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", timeZone='" + timeZone + '\'' +
                    ", timeZoneIndex='" + timeZoneIndex + '\'' +
                    '}';
        }
    }

    /**
     * Entries of city_list have the form "timeZone::name::timeZoneIndex".
     */
    public List<City> getCityList(Context context) {
        // An empty resource array leaves the cache empty, so the resource is re-read on every
        // call.
        if (cityList.size() == 0) {
            String[] citys = context.getResources().getStringArray(R.array.city_list);
            for (int i = 0; i < citys.length; i++) {
                // For an entry "A::B::5" this yields name "B", timeZone "A" and timeZoneIndex 5.
                // Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
                // third part throws NumberFormatException.
                String[] cityInfoStrings = citys[i].split("::");
                City city = new City(i, cityInfoStrings[1], cityInfoStrings[0], Integer.valueOf(cityInfoStrings[2]));
                cityList.add(city);
            }
        }
        return cityList;
    }

    public List<Zone> getZoneList(Context context) {
        if (zoneList.size() == 0) {
            String[] zones = context.getResources().getStringArray(R.array.zone_list);
            for (int i = 0; i < zones.length; i++) {
                // The id is the array position, matching how City ids are assigned.
                Zone zone = new Zone(i, zones[i]);
                zoneList.add(zone);
            }
        }

        return zoneList;
    }
}
