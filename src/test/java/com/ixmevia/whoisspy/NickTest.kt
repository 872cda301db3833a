/*
 * Checks the nickname screen that the main screen's nickname switch opens: editing, moving,
 * resetting and saving names, and how its result sets the switch. openNick taps the switch first
 * because open() reads the screen the main screen started last.
 */
package com.ixmevia.whoisspy

import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_nick.*
import kotlinx.android.synthetic.main.nickname_list.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NickTest {
    @Before
    fun setUp() = resetGlobals()

    private fun openNick(main: MainActivity): NickActivity {
        tap(main.sw_nick)
        return open(main)
    }

    @Test
    fun savedNamesKeepTheSwitchOnAndNameTheDeal() {
        val main = launchMain()
        val nick = openNick(main)
        row(nick.lv_nick, 0).et_nick_edit.setText("Alice")
        tap(nick.button2)
        // Saving stores the whole list in a list's text form, including the edited first name.
        assertEquals("[Alice, 玩家2, 玩家3, 玩家4, 玩家5]", prefs("NickName").getString("names", ""))
        returnResult(main, nick)
        assertTrue(main.sw_nick.isChecked)
        tap(main.bt_start)
        // The first name in the list is the first player shown in the deal.
        assertEquals("Alice", open<GameActivity>(main).tv_playername.text)
    }

    @Test
    fun namesMoveUpAndDownButNotPastTheEnds() {
        val nick = openNick(launchMain())
        // The top row cannot move up and the bottom row cannot move down, so the list stays
        // unchanged. The next two taps swap the first pair and the last pair.
        tap(row(nick.lv_nick, 0).bt_up)
        tap(row(nick.lv_nick, 4).bt_down)
        assertEquals(listOf("玩家1", "玩家2", "玩家3", "玩家4", "玩家5"), playerNickName)
        tap(row(nick.lv_nick, 0).bt_down)
        tap(row(nick.lv_nick, 4).bt_up)
        assertEquals(listOf("玩家2", "玩家1", "玩家3", "玩家5", "玩家4"), playerNickName)
        assertEquals("玩家1", row(nick.lv_nick, 1).et_nick_edit.text.toString())
    }

    @Test
    fun resetAsksThenRestoresDefaultNames() {
        val nick = openNick(launchMain())
        row(nick.lv_nick, 1).et_nick_edit.setText("Bob")
        tap(nick.bt_reset)
        press()
        // Confirming the reset drops the edit and brings back the default names for five players.
        assertEquals(listOf("玩家1", "玩家2", "玩家3", "玩家4", "玩家5"), playerNickName)
    }

    @Test
    fun leavingWithoutSavingTurnsTheSwitchOff() {
        val main = launchMain()
        val nick = openNick(main)
        pressBack(nick)
        press()
        returnResult(main, nick)
        assertFalse(main.sw_nick.isChecked)
        assertFalse(isUseNickName)
    }

    @Test
    fun lastSavedNamesAreOfferedAndAShortListFallsBack() {
        prefs("NickName").edit().putString("names", "[A, B, C]").commit()
        val nick = openNick(launchMain())
        // The saved text is offered without its brackets. Accepting it fills the first three names
        // and keeps the defaults for players four and five.
        assertEquals("A, B, C", dialogText())
        press()
        assertEquals(listOf("A", "B", "C", "玩家4", "玩家5"), playerNickName)
        assertEquals("C", row(nick.lv_nick, 2).et_nick_edit.text.toString())
    }
}
