/*
 * Robolectric tests of SqliteUtils' draft-box calls on the database named by SysConstantUtils. The
 * onekey calls run with no init call: onekeySaveDraftBox returns the new row id,
 * onekeyGetDraftBoxList gives one account's drafts newest first, and onekeyDelDraftBox removes a
 * row by id. getMaxSerialNumberToDraftBox instead needs initSqliteUtilsToReadable before it and
 * close after it, which the second test keeps in try/finally.
 */
package com.syrevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrevio.android.greenDao.DraftBox;
import com.syrevio.android.po.StringFileExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {

    private final SqliteUtils sqlite = new SqliteUtils(RuntimeEnvironment.getApplication());
    private final String db = new SysConstantUtils().getDRAFTBOX_DB();

    /**
     * Only account, content and time vary. The other fields carry fixed values that the first test
     * reads back, and the string file returns through getFile.
     */
    private StringFileExchange draft(long aid, String content, String time) {
        StringFileExchange f = new StringFileExchange();
        f.setAid(aid);
        f.setContent(content);
        f.setType("好玩");
        f.setLatlng("30.1,120.2");
        f.setAddress("here");
        f.setTime(time);
        f.setFlag(StringFileExchange.IMAGE_FLAGE);
        f.setStringFile("AAAA");
        f.setFileSize(3L);
        f.setFileSuffix("png");
        return f;
    }

    @Test
    public void oneKeyCallsSaveListNewestFirstAndDelete() {
        Long older = sqlite.onekeySaveDraftBox(db, draft(7, "older", "2024-01-01 08:00:00"));
        Long newer = sqlite.onekeySaveDraftBox(db, draft(7, "newer", "2024-03-01 08:00:00"));
        sqlite.onekeySaveDraftBox(db, draft(8, "other account", "2024-05-01 08:00:00"));

        // The account is passed as the text "7", though the drafts were saved with the long 7.
        List<DraftBox> list = sqlite.onekeyGetDraftBoxList(db, "7");
        assertEquals(2, list.size());
        // The newer draft is both saved later and timed later, so this checks newest first without
        // telling which of the two sets the order.
        assertEquals("newer", list.get(0).getContent());
        assertEquals(newer, list.get(0).getId());
        DraftBox first = list.get(0);
        assertEquals(Long.valueOf(7), first.getAid());
        assertEquals("好玩", first.getType());
        assertEquals("30.1,120.2", first.getLatlng());
        assertEquals("AAAA", first.getFile());
        assertEquals(Long.valueOf(3), first.getFileSize());
        assertEquals("png", first.getFileSuffix());

        sqlite.onekeyDelDraftBox(db, newer);
        list = sqlite.onekeyGetDraftBoxList(db, "7");
        assertEquals(1, list.size());
        assertEquals(older, list.get(0).getId());
    }

    @Test
    public void maxSerialIsTheLargestRowOfThatAccount() {
        sqlite.onekeySaveDraftBox(db, draft(7, "a", "2024-01-01 08:00:00"));
        Long last = sqlite.onekeySaveDraftBox(db, draft(7, "b", "2024-01-02 08:00:00"));
        // Account 9's row is saved after last, so a larger id exists. Getting last back shows the
        // maximum is taken within account 7 only.
        sqlite.onekeySaveDraftBox(db, draft(9, "c", "2024-01-03 08:00:00"));

        sqlite.initSqliteUtilsToReadable(db);
        try {
            assertEquals(String.valueOf(last), sqlite.getMaxSerialNumberToDraftBox("7"));
            // Account 5 has no rows, which gives null.
            assertNull(sqlite.getMaxSerialNumberToDraftBox("5"));
        } finally {
            sqlite.close();
        }
    }
}
