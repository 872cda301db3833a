/*
 * Checks the path from the launcher to the main screen under four conditions: a working download,
 * no network with a cached copy, a failed download with and without a cache, and no network and no
 * cache. Each test starts from reset globals and then checks the cache, saved lists and globals
 * the launch leaves behind.
 */
package com.ixmevia.whoisspy

import android.content.DialogInterface
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import riddlestore.RiddleStore
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() = resetGlobals()

    /** Also the start: it shows the main screen the launcher opens after the download. */
    @Test
    fun onlineLaunchDownloadsCachesAndOpensMain() {
        val main = launchMain()
        // The cache must hold the served text unchanged, and that text parses to eight pairs, with
        // the first pair checked.
        assertEquals(URL(RiddleStore.url).readText(), prefs("Riddle").getString("Json", ""))
        assertEquals(8, localRiddle.size)
        assertEquals(listOf("蘋果", "梨子"), localRiddle[0])
        println("Main screen up: ${main.javaClass.name}: players ${main.tv_player_count.text}, " +
                "spies ${main.tv_spy_count.text}, rounds ${main.tv_gameround_count.text}, " +
                "${localRiddle.size} riddles from $riddleURL")
    }

    @Test
    fun offlineLaunchParsesCacheAndReadsSavedLists() {
        prefs("Riddle").edit().putString("Json", """[["a","b"],["c","d"]]""").commit()
        // The played list is saved as a list's text form and must come back as integers, while the
        // nickname text is kept exactly as written.
        prefs("Played").edit().putString("List", "[0, 3]").commit()
        prefs("NickName").edit().putString("names", "[A, B]").commit()
        goOffline()
        val main = launchMain()
        assertEquals(listOf(listOf("a", "b"), listOf("c", "d")), localRiddle)
        assertEquals(listOf(0, 3), playedList)
        assertEquals("[A, B]", nickNameString)
        assertEquals("5", main.tv_player_count.text)
    }

    @Test
    fun failedDownloadOpensMainWithTheCacheOrClosesWithoutOne() {
        riddleURL = RiddleStore.url.replace("Riddle.json", "missing.json")
        // riddleURL stays broken for the rest of the test, so the second launch also fails and
        // must fall back on the cache written between the two launches.
        val closed = launch()
        assertNull(shadowOf(closed).nextStartedActivity)
        assertTrue(closed.isFinishing)
        prefs("Riddle").edit().putString("Json", """[["a","b"]]""").commit()
        launchMain()
        assertEquals(listOf(listOf("a", "b")), localRiddle)
    }

    @Test
    fun offlineLaunchWithoutCacheShowsNoticeThatCloses() {
        goOffline()
        val welcome = launch()
        assertNull(shadowOf(welcome).nextStartedActivity)
        // The notice mentions the network, and confirming it closes the launcher with no riddles
        // loaded.
        assertTrue(dialogText().contains("網路"))
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(welcome.isFinishing)
        assertTrue(localRiddle.isEmpty())
    }
}
