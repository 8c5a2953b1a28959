/*
 * Exercises the saved-account store through ZCSDKRepository. Each test inserts LoggedUser rows,
 * then checks the list order, the stored password form and the fields mirrored into the
 * ky_accounts shared preferences as rows are updated, lose their password or are deleted.
 * freshPrefs has to run before any repository call, so that the preferences the repository writes
 * belong to the current test's application.
 */
package com.ellelix.zcgamesdk.plugin.data

import android.content.Context
import android.os.Environment
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.model.data.LoggedUser
import com.ellelix.zcgamesdk.plugin.model.data.ZCSDKRepository
import com.ellelix.zcgamesdk.util.ApiCrypter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class SavedAccountsTest : PluginTestBase() {

    /**
     * The repository's prefs source keeps the context of the test that first touched it (a static);
     * give it this test's application as a fresh process would. The database file lives in each
     * test's own external storage.
     */
    @Before
    fun freshPrefs() {
        // Both classes are reached by name through reflection, so renaming either class or the
        // prefsDataSource field makes Class.forName or getDeclaredField throw, and every test here
        // then fails in setup.
        val pkg = "com.ellelix.zcgamesdk.plugin.model.data."
        val prefs = Class.forName(pkg + "AccountPrefsDataSource").getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(game.applicationContext)
        // set(null, …) writes a static field, so the new source serves every later repository call
        // in the process until the next test replaces it.
        Class.forName(pkg + "AccountRepository").getDeclaredField("prefsDataSource")
            .apply { isAccessible = true }.set(null, prefs)
    }

    /**
     * This is the preferences file the swapped-in source writes. The tests read A_UID, A_PASSWORD
     * and A_ACCOUNT from it to see which user it mirrors.
     */
    private fun prefs() = game.getSharedPreferences("ky_accounts", Context.MODE_PRIVATE)

    private fun users() = ZCSDKRepository.queryLoggedUsers().map { it.userid }

    @Test
    fun savedAccountIsStoredEncryptedThenLosesItsPasswordAndIsRemoved() {
        ZCSDKRepository.insertLoggedUser(LoggedUser("demo001", "123456", "u1", GAME_ID, "game"))
        // The second user is saved with addtime "1" and the first with the default. The
        // preferences end up mirroring u2, the later insert, while queryLastLoggedUser is expected
        // to return demo001, so "last" follows the stored time rather than insert order.
        ZCSDKRepository.insertLoggedUser(LoggedUser("other", "654321", "u2", GAME_ID, "game", "1"))
        assertTrue(File(Environment.getExternalStorageDirectory(), "ZCSDK/zcsdk.bin").exists())
        val last = ZCSDKRepository.queryLastLoggedUser()
        assertEquals("demo001", last.account)
        assertNotEquals("123456", last.pwd)
        // The stored password is ApiCrypter.encryptPwd of the plain text, so the test compares
        // against that call rather than a literal.
        assertEquals(ApiCrypter.encryptPwd("123456"), last.pwd)
        assertEquals("u2", prefs().getString("A_UID", null))
        assertEquals(ApiCrypter.encryptPwd("654321"), prefs().getString("A_PASSWORD", null))

        ZCSDKRepository.deleteLoggedUserPwd("demo001")
        // Removing a password blanks it to an empty string and keeps the row; the list still holds
        // demo001 first, then other.
        assertEquals(listOf("", ApiCrypter.encryptPwd("654321")), ZCSDKRepository.queryLoggedUsers().map { it.pwd })
        assertEquals("", prefs().getString("A_PASSWORD", null))

        ZCSDKRepository.deleteUserItem("u1")
        assertEquals(listOf("u2"), users())
        // Deleting u1 leaves only u2 in the list, and the mirrored A_UID becomes an empty string.
        assertEquals("", prefs().getString("A_UID", null))
    }

    @Test
    fun savingAKnownUserIdUpdatesItsRowAndListsAreNewestFirst() {
        // The addtime values are chosen so that newest-first order (u2 at …300, u3 at …200, u1 at
        // …100) differs from insert order.
        ZCSDKRepository.insertLoggedUser(LoggedUser("a", "pa", "u1", GAME_ID, "game", "1700000100"))
        ZCSDKRepository.insertLoggedUser(LoggedUser("b", "pb", "u2", GAME_ID, "game", "1700000300"))
        ZCSDKRepository.insertLoggedUser(LoggedUser("c", "pc", "u3", GAME_ID, "game", "1700000200"))
        assertEquals(listOf("u2", "u3", "u1"), users())
        assertEquals("u2", ZCSDKRepository.queryLastLoggedUser().userid)

        // An update stamps the row with now and keeps the old password when none is given.
        ZCSDKRepository.insertLoggedUser(LoggedUser("a2", "", "u1", GAME_ID, "game", "1600000000"))
        // u1 moves to the front although the given addtime, 1600000000, is the oldest, because the
        // update stamps the current time, which is above 1700000300.
        assertEquals(listOf("u1", "u2", "u3"), users())
        val u1 = ZCSDKRepository.queryLastLoggedUser()
        assertEquals("a2", u1.account)
        assertEquals(ApiCrypter.encryptPwd("pa"), u1.pwd)
        assertTrue(u1.addtime.toLong() > 1700000300)
        assertEquals("a2", prefs().getString("A_ACCOUNT", null))

        ZCSDKRepository.deleteUserItem("u1")
        ZCSDKRepository.deleteUserItem("u2")
        ZCSDKRepository.deleteUserItem("u3")
        // Once every row is gone, queryLastLoggedUser returns null and the list is empty.
        assertNull(ZCSDKRepository.queryLastLoggedUser())
        assertEquals(listOf<String>(), users())
    }
}
