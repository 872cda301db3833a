/*
 * Taps the count buttons and rule switches on the main screen and checks its counters for players,
 * spies and rounds, along with the globals and dialogs behind them. counts() reads the counters in
 * that order, so each expected list is players, spies, rounds.
 */
package com.ixmevia.whoisspy

import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSetupTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        resetGlobals()
        main = launchMain()
    }

    private fun counts() = listOf(main.tv_player_count, main.tv_spy_count, main.tv_gameround_count).map { it.text.toString() }

    @Test
    fun playersStayWithin3To20AndResetSpiesAndRounds() {
        // In the cases checked, a player change resets spies and sets rounds one above spies: 8
        // players give 2 and 3, 20 give 5 and 6, and 3 give 1 and 2. The default name list grows
        // and shrinks with the count.
        repeat(3) { tap(main.bt_player_add) }
        assertEquals(listOf("8", "2", "3"), counts())
        repeat(15) { tap(main.bt_player_add) }
        assertEquals(listOf("20", "5", "6"), counts())
        assertEquals(20, playerNickName.size)
        assertEquals("玩家20", playerNickName.last())
        repeat(20) { tap(main.bt_player_minus) }
        assertEquals(listOf("3", "1", "2"), counts())
        assertEquals(listOf("玩家1", "玩家2", "玩家3"), playerNickName)
    }

    @Test
    fun spiesFollowTheCapsByPlayerCountWithATip() {
        tap(main.bt_spy_add)
        assertEquals(listOf("5", "2", "3"), counts())
        // With five players, a second extra spy is refused with a tip and all three counters stay
        // as they were.
        tap(main.bt_spy_add)
        assertEquals("請先增加玩家人數", dialogText())
        assertEquals(listOf("5", "2", "3"), counts())
        repeat(3) { tap(main.bt_spy_minus) }
        assertEquals("1", main.tv_spy_count.text)
        repeat(2) { tap(main.bt_player_minus) }
        tap(main.bt_spy_add)
        assertEquals(listOf("3", "1", "2"), counts())
        repeat(17) { tap(main.bt_player_add) }
        // At 20 players the spy cap is 7, and rounds follow at 8.
        repeat(3) { tap(main.bt_spy_add) }
        assertEquals("間諜人數已達上限", dialogText())
        assertEquals(listOf("20", "7", "8"), counts())
    }

    @Test
    fun roundsStayWithinSpiesAndPlayers() {
        repeat(3) { tap(main.bt_round_minus) }
        // With five players and one spy, rounds stop at 1 going down and at 5 going up.
        assertEquals("1", main.tv_gameround_count.text)
        repeat(9) { tap(main.bt_round_add) }
        assertEquals("5", main.tv_gameround_count.text)
        assertEquals(5, gameRound)
    }

    @Test
    fun switchesRulesAndBack() {
        tap(main.sw_whitebord)
        // The white board switch trades the one spy for a white board, after which the spy counter
        // can fall to 0; switching back restores one spy.
        assertEquals(0 to 1, spyCount to whiteBord)
        tap(main.bt_spy_minus)
        assertEquals("0", main.tv_spy_count.text)
        tap(main.sw_whitebord)
        assertEquals(1 to 0, spyCount to whiteBord)
        tap(main.sw_remind)
        assertTrue(isUseRemind)
        tap(main.bt_description)
        assertEquals(main.getString(R.string.description), dialogText())
        pressBack(main)
        assertEquals("確定要結束應用程式嗎?", shadowOf(dialog()).title)
        press()
        assertTrue(main.isFinishing)
    }
}
