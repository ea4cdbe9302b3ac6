/*
 * Stand-in for AMap's PoiSearch (a plain stand-in of a map cloud, written from the app's calls):
 * searches the places in places.txt beside this class ("name|address|lat|lng|city" a line) for
 * names that hold the query's keyword, in the query's city ("" for all), one page at a time, and
 * answers onPoiSearched(result, 0) later on the main looper, as the cloud's answer would come.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** The stand-in's places have no category: it is not looked at. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The suggestion cities are always an empty list here, while AMap's search can
                // list other cities where the keyword has matches.
                listener.onPoiSearched(new PoiResult(query, search(), new ArrayList<SuggestionCity>()), 0);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] place = line.split("\\|");
                if (place[0].contains(query.keyword) && (query.city.isEmpty() || place[4].equals(query.city))) {
                    found.add(new PoiItem(place[0], place[1],
                            new LatLonPoint(Double.parseDouble(place[2]), Double.parseDouble(place[3]))));
                }
            }
        } catch (IOException e) {
            // A failed read throws here, while AMap's search reports a failure to the listener
            // through a non-success rCode.
            throw new IllegalStateException(e);
        }
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        return new ArrayList<PoiItem>(found.subList(from, Math.min(from + query.pageSize, found.size())));
    }
}
