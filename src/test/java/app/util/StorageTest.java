/*
 * Checks that UserSession keeps its login in SharedPreferences across new instances, and that
 * CacheManager entries live on disk until their lifetime ends. A restart is imitated by building a
 * new UserSession or a new CacheManager on the same cache directory, so each assertion reads
 * stored data rather than fields in memory.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.user.session.UserSession;

import com.ixlerel.weather.user.bean.UserInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Builds a user whose nickname is the fixed prefix followed by the id, so a restored nickname
     * can be checked.
     */
    static UserInfo user(String id, String token, String isRegister) {
        UserInfo u = new UserInfo();
        u.setUserid(id);
        u.setUsertoken(token);
        u.setNickname("游客" + id);
        u.setIs_register(isRegister);
        return u;
    }

    @Test
    public void sessionSurvivesARestartKeepsItsTokenAndLogoutClearsAllButTheOaid() {
        UserSession.instance = null;
        UserSession.getInstance().setOaid("oaid-1");
        UserSession.getInstance().saveUserInfo(user("10001", "tok", "1"));
        // The first save stores a registration time above zero.
        long registered = RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, 0).getLong("wz_regist_time", 0);
        assertTrue(registered > 0);

        UserSession restarted = new UserSession();
        assertTrue(restarted.isLoggedIn());
        assertEquals("10001", restarted.getUserId());
        assertEquals("游客10001", restarted.getNickname());

        // A later save with an empty token keeps the stored token and the first registration time.
        restarted.saveUserInfo(user("10001", "", "0")); // a profile refresh without a token
        assertEquals("tok", new UserSession().getLoginToken());
        assertEquals(registered, RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, 0).getLong("wz_regist_time", 0));

        // Logout clears the login and stores an empty token, but the OAID survives in storage.
        restarted.logout();
        assertFalse(restarted.isLoggedIn());
        UserSession afterLogout = new UserSession();
        assertFalse(afterLogout.isLoggedIn());
        assertEquals("", Prefs.getInstance().getString("login_token"));
        assertEquals("oaid-1", afterLogout.getOaid());
    }

    @Test
    public void cacheEntriesOutliveTheInstanceUntilTheirLifetimeEnds() throws Exception {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        // A lifetime of 1, which the 1100 ms sleep below outlasts; the second entry has none.
        cache.put("user_location", "北京", 1);
        cache.put("yy_configbean", "config");
        // A separate instance on the same directory reads the value, so it lives in a file.
        assertEquals("北京", new CacheManager(cache.cacheDir).getAsObject("user_location"));

        Thread.sleep(1100);
        // Reading an expired entry returns null and deletes its file, while the entry without a
        // lifetime stays.
        assertNull(cache.getAsObject("user_location"));
        assertFalse(cache.fileOf("user_location").exists());
        assertEquals("config", cache.getAsObject("yy_configbean"));

        // A value that cannot be serialized is not stored and the old one is gone.
        ArrayList<Object> bad = new ArrayList<>();
        bad.add(new Object());
        // A plain Object in the list fails serialization, so nothing is written and the earlier
        // value is removed.
        cache.put("yy_configbean", bad);
        assertNull(cache.getAsObject("yy_configbean"));
    }
}
