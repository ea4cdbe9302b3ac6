package com.syrevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.AccountExchange;
import com.syrevio.android.service.SharedProject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilsTest {

    @Rule
    public final ServerTestSupport server = new ServerTestSupport();

    private final ConnectionUtils conn = new ConnectionUtils();
    private SysConstantUtils c;

    @Before
    public void setUp() {
        c = new SysConstantUtils();
    }

    private String account(String method, LinkedHashMap<String, Object> params) {
        SoapObject so = conn.executeWebService(c.getACCOUNT_SERVICEURL(), c.getSERVICE_NS(),
                method, null, params);
        return so.getProperty(0).toString();
    }

    @Test
    public void registerThenLoginWithTheRightAndTheWrongPassword() throws Exception {
        AccountExchange account = new AccountExchange();
        account.setNick("小王");
        account.setMobile("13812345678");
        account.setPassword("secret1");
        account.setTime(conn.getCurrentTime(2));
        account.setIntegral((long) 0);
        account.setAid((long) 0);
        LinkedHashMap<String, Object> reg = new LinkedHashMap<String, Object>();
        reg.put("accountExchange", account);
        assertEquals("注册成功", account(c.getACCOUNT_REGISTER(), reg));
        assertEquals("手机用户已存在", account(c.getACCOUNT_REGISTER(), reg));

        LinkedHashMap<String, Object> login = new LinkedHashMap<String, Object>();
        login.put("mobile", "13812345678");
        login.put("password", "secret1");
        SoapObject so = conn.FutureTaskWebService(c.getACCOUNT_SERVICEURL(), c.getSERVICE_NS(),
                c.getACCOUNT_LOGIN(), null, login);
        JSONObject me = new JSONObject(so.getProperty(0).toString());
        assertEquals("小王", me.getString("nick"));
        assertTrue(me.getLong("aid") > 0);

        login.put("password", "wrong12");
        assertEquals("fail", account(c.getACCOUNT_LOGIN(), login));
    }

    @Test
    public void aFailedCallGivesNull() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("mobile", null);
        // a SOAP fault: no such method
        assertNull(conn.executeWebService(c.getACCOUNT_SERVICEURL(), c.getSERVICE_NS(),
                "noSuchMethod", null, params));
        // nobody listening
        server.get().stop();
        assertNull(conn.FutureTaskWebService(c.getACCOUNT_SERVICEURL(), c.getSERVICE_NS(),
                c.getACCOUNT_LOGIN(), null, params));
    }

    @Test
    public void currentTimeFormatsAndLocationCheck() {
        assertTrue(conn.getCurrentTime(1).matches("\\d{14}"));
        assertTrue(conn.getCurrentTime(2).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        SharedProject shared = (SharedProject) RuntimeEnvironment.getApplication();
        assertTrue(conn.judgeSharedValue(shared));
        shared.setLatitude(30.5);
        assertTrue(conn.judgeSharedValue(shared));
        shared.setLongitude(114.3);
        assertFalse(conn.judgeSharedValue(shared));
    }
}
