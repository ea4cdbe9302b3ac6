/*
 * Shared setup for the posting tests. A JUnit rule runs the server for each test, and setUp
 * registers an account and gives the application its id, nick and a fixed location. The helpers
 * query the server for events near that same point and map a served path to its file on disk.
 */
package com.syrevio.android.posting;

import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.util.SysConstantUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Starts the server stand-in, registers one account and places it at a location. */
public abstract class PostingTestBase {

    @Rule
    public final ServerTestSupport server = new ServerTestSupport();

    /**
     * Supplies the service URLs and method names used in every call.
     */
    protected SysConstantUtils c;
    protected SharedProject shared;

    @Before
    public void setUp() throws Exception {
        c = new SysConstantUtils();
        shared = (SharedProject) RuntimeEnvironment.getApplication();
        shared.setAid(ServerTestSupport.register("小李", "13900000001"));
        shared.setNick("小李");
        shared.setLatitude(30.5);
        shared.setLongitude(114.3);
        shared.setAddress("武汉");
    }

    /** The events the server has near the account's location. */
    protected JSONArray events() throws Exception {
        // These coordinates repeat the location set in setUp, so an event posted from there is
        // found.
        return new JSONArray(ServerTestSupport.call(c.getFILTERDATA_SERVICEURL(), c.getFILTERDATA_POINTDATA(),
                "lat", "30.5", "lng", "114.3", "type", "全部"));
    }

    /**
     * Fails unless exactly one event exists, and puts all events in the message.
     */
    protected JSONObject onlyEvent() throws Exception {
        JSONArray events = events();
        if (events.length() != 1) {
            throw new AssertionError("events: " + events);
        }
        return events.getJSONObject(0);
    }

    /** The file the server stores for the event's path. */
    protected File served(JSONObject event, String key) throws Exception {
        // Event paths begin with "files/"; dropping that prefix maps, for example,
        // "files/image/1.png" to image/1.png under the server's root.
        return new File(server.getRoot(), event.getString(key).substring("files/".length()));
    }
}
