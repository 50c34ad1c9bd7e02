/*
 * Robolectric tests of StrangeCallsManager against a local StubServer whose in-memory store stands
 * in for the backend. Each setup starts a fresh stub and points the shared static server settings
 * at it over plain HTTP before building the manager. One test seeds mark reports, checks that
 * lookup returns the most-reported mark, and waits for it to reach the local cache table; the
 * other checks that repeated registration stores one device row.
 */
package com.zentezo.strangecallssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StrangeCallsManagerTest {
    private StubServer server;
    private StrangeCallsManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick a free port, read back through url().
        server = StubServer.start(0);
        CDataInterfaceUrl.SERVER_URL = server.url() + "pim/jsonrpc_api.php";
        CDataInterfaceUrl.USE_HTTPS = false;
        Application app = RuntimeEnvironment.getApplication();
        manager = new StrangeCallsManager(app, "test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lookupGivesTheMostReportedMarkAndCachesIt() throws Exception {
        // Two reports of one mark and one of another, so the expected winner has count 2.
        for (String mark : new String[]{"骚扰电话", "骚扰电话", "快递"}) {
            server.store.add("numberMarks", new JSONObject().fluentPut("phone", "02088886666").fluentPut("mark", mark));
        }

        MarkNumber found = manager.lookupMarkNumber("02088886666", 1, "test");
        assertEquals("骚扰电话", found.tag);
        assertEquals(2, found.count);
        assertEquals(MarkNumber.TYPE_CLOUD, found.type);

        // saved to the cache table in the background
        String[] saved = null;
        // The cache write happens in the background, so this polls up to 50 times at 100 ms, about
        // five seconds, before the asserts.
        for (int i = 0; i < 50 && saved == null; i++) {
            Thread.sleep(100);
            try (Cursor c = new CacheMarkNumberDao(RuntimeEnvironment.getApplication()).getDatabase(false)
                    .rawQuery("select tag, count from cacheMarkNumber where number = ?", new String[]{"02088886666"})) {
                if (c.moveToFirst()) {
                    saved = new String[]{c.getString(0), c.getString(1)};
                }
            }
        }
        assertEquals("骚扰电话", saved[0]);
        assertEquals("2", saved[1]);

        // A number with no seeded reports yields null.
        assertNull(manager.lookupMarkNumber("02011112222", 1, "test"));
    }

    @Test
    public void deviceRegistersOnlyOnce() {
        manager.registerIfNeeded();
        // The second call must not add another row.
        manager.registerIfNeeded();
        assertEquals(1, server.store.rows("strangeCallsDevices").size());
        assertEquals("modian", server.store.rows("strangeCallsDevices").get(0).getString("endpointType"));
    }
}
