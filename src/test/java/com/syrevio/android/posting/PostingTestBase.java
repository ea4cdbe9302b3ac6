package com.syrevio.android.posting;

import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.SysConstantUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;

/** Starts the server stand-in, registers one account and places it at a location. */
public abstract class PostingTestBase {

    @Rule
    public final ServerTestSupport server = new ServerTestSupport();

    protected SysConstantUtils c;
    protected SharedProject shared;
    protected final ConnectionUtils conn = new ConnectionUtils();

    @Before
    public void setUp() throws Exception {
        c = new SysConstantUtils();
        AccountExchange a = new AccountExchange();
        a.setAid(0L);
        a.setNick("小李");
        a.setMobile("13900000001");
        a.setPassword("secret1");
        a.setIntegral(0L);
        a.setTime(conn.getCurrentTime(2));
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("accountExchange", a);
        call(c.getACCOUNT_SERVICEURL(), c.getACCOUNT_REGISTER(), p);
        shared = (SharedProject) RuntimeEnvironment.getApplication();
        shared.setAid("1");
        shared.setNick("小李");
        shared.setLatitude(30.5);
        shared.setLongitude(114.3);
        shared.setAddress("武汉");
    }

    protected String call(String url, String method, LinkedHashMap<String, Object> params) {
        return conn.executeWebService(url, c.getSERVICE_NS(), method, null, params)
                .getProperty(0).toString();
    }

    /** The events the server has near the account's location. */
    protected JSONArray events() throws Exception {
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("lat", "30.5");
        p.put("lng", "114.3");
        p.put("type", "全部");
        return new JSONArray(call(c.getFILTERDATA_SERVICERUL(), c.getFILTERDATA_POINTDATA(), p));
    }

    protected JSONObject onlyEvent() throws Exception {
        JSONArray events = events();
        if (events.length() != 1) {
            throw new AssertionError("events: " + events);
        }
        return events.getJSONObject(0);
    }

    /** The file the server stores for the event's path. */
    protected File served(JSONObject event, String key) throws Exception {
        return new File(server.getRoot(), event.getString(key).substring("files/".length()));
    }
}
