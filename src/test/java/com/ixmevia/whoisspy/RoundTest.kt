/*
 * Plays whole rounds through the deal, elimination and end screens, checking roles, words, win
 * results and the rematch. deal(), cell(), kill() and toEndScreen() chain the screens as the
 * system would: each screen's result is handed back to the main screen, which then starts the next
 * one, so each open() must follow the returnResult() of the screen before. Roles are read from
 * playerList, where 0 is a civilian, 1 a spy and 2 the white board. Words come from globalriddle,
 * with the civilian word at 0 and the spy word at 1.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.activity_eliminate.*
import kotlinx.android.synthetic.main.activity_end_game.*
import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_topic.*
import kotlinx.android.synthetic.main.elimiate_list.view.*
import kotlinx.android.synthetic.main.end_game_list.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoundTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        resetGlobals()
        main = launchMain()
    }

    /** From the start button to the elimination screen. */
    private fun deal(): EliminateActivity {
        tap(main.bt_start)
        val game = open<GameActivity>(main)
        // Every player looks at the word; the last double tap closes the deal.
        repeat(2 * playerCount) { doubleTap(game.gameConstrant) }
        returnResult(main, game)
        return open(main)
    }

    private fun cell(elimination: EliminateActivity, position: Int): View {
        // The grid binds only the cells it has laid out, so the scroll and the short idle must
        // come before the lookup, or the holder is null and the !! fails.
        elimination.gridlist.scrollToPosition(position)
        idle(100)
        return elimination.gridlist.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun kill(elimination: EliminateActivity, position: Int) {
        tap(cell(elimination, position))
        // Tapping a cell asks first, and the positive button confirms the kill.
        press()
    }

    /** Kills the spy, a civilian win, and opens the end screen as MainActivity does. */
    private fun toEndScreen(): EndGameActivity {
        val elimination = deal()
        kill(elimination, playerList.indexOfFirst { it.role == 1 })
        // The elimination screen finishes after a delay, so two seconds must pass before its
        // result exists.
        idle(2000)
        returnResult(main, elimination)
        return open(main)
    }

    @Test
    fun dealShowsEachPlayerTheirWordThenOpensTheElimination() {
        tap(main.bt_start)
        // The drawn pair becomes the dealt words. The two are compared as sets, since the order
        // within the pair is not checked.
        assertEquals(localRiddle[currentRiddleIndex.toInt()].toSet(), globalriddle.toSet())
        val game = open<GameActivity>(main)
        // Five players with one spy give four civilians and one spy.
        assertEquals(listOf(0, 0, 0, 0, 1), playerList.map { it.role!! }.sorted())
        for (player in playerList) {
            assertEquals(player.nickName, game.tv_playername.text)
            doubleTap(game.gameConstrant)
            assertEquals("您的謎底是", game.tv_yourtopicis.text)
            assertEquals(globalriddle[player.role!!], game.tv_topic.text)
            doubleTap(game.gameConstrant)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(game).resultCode)
        returnResult(main, game)
        open<EliminateActivity>(main)
    }

    @Test
    fun localRiddlesAreEachDrawnOnceBeforeRepeats() {
        val drawn = (1..8).map {
            tap(main.bt_start)
            // Reading nextStartedActivity takes each started screen off the queue, so the loop
            // only counts draws.
            shadowOf(main).nextStartedActivity
            currentRiddleIndex.toInt()
        }
        assertEquals((0..7).toSet(), drawn.toSet())
        // Once all eight are drawn, the saved list is empty. The ninth start leaves seven entries
        // in playedList and saves them, while every pair still holds two words.
        assertEquals("[]", prefs("Played").getString("List", null))
        tap(main.bt_start)
        assertEquals(7, playedList.size)
        assertEquals(2, globalriddle.size)
        assertTrue(localRiddle.all { it.size == 2 })
        assertEquals(playedList.toString(), prefs("Played").getString("List", null))
    }

    @Test
    fun whiteBoardAndRemindShowTheRoles() {
        tap(main.sw_whitebord)
        tap(main.bt_spy_add)
        tap(main.sw_remind)
        tap(main.bt_start)
        val game = open<GameActivity>(main)
        // The settings give one spy and one white board among five players.
        assertEquals(listOf(0, 0, 0, 1, 2), playerList.map { it.role!! }.sorted())
        val shown = playerList.map {
            doubleTap(game.gameConstrant)
            val text = game.tv_yourtopicis.text.toString() to game.tv_topic.text.toString()
            doubleTap(game.gameConstrant)
            it.role to text
        }.toMap()
        assertEquals("您的身分是平民\n而您的謎底是" to globalriddle[0], shown[0])
        assertEquals("您的身分是臥底\n而您的謎底是" to globalriddle[1], shown[1])
        assertEquals("您的身分是" to "白板", shown[2])
    }

    @Test
    fun customBankDealsItsPairsAndHidesTheReport() {
        tap(main.sw_topic)
        val topic = open<TopicActivity>(main)
        for (pair in listOf("咖啡" to "奶茶", "貓" to "狗")) {
            topic.et_riddle1.setText(pair.first)
            topic.et_riddle2.setText(pair.second)
            tap(topic.bt_addriddle)
        }
        tap(topic.bt_complete)
        returnResult(main, topic)
        val first = toEndScreen()
        // A game from the custom bank offers no report button.
        assertEquals(View.INVISIBLE, first.bt_report.visibility)
        val firstPair = globalriddle.toSet()
        tap(first.end_game_layout)
        press()
        returnResult(main, first)
        // The rematch deals the other pair, so the two games together used both custom pairs.
        assertEquals(setOf(setOf("咖啡", "奶茶"), setOf("貓", "狗")), setOf(firstPair, globalriddle.toSet()))
    }

    @Test
    fun killingTheSpyIsACivilianWinThatOpensTheEndScreen() {
        val elimination = deal()
        assertEquals(5, elimination.gridlist.adapter!!.itemCount)
        // Five players fill two columns, and the round counter starts at the two rounds set on the
        // main screen.
        assertEquals(2, (elimination.gridlist.layoutManager as GridLayoutManager).spanCount)
        assertEquals("2", elimination.tv_round.text)
        val spy = playerList.indexOfFirst { it.role == 1 }
        kill(elimination, spy)
        assertEquals("臥底", cell(elimination, spy).tv_role.text)
        assertEquals(View.VISIBLE, cell(elimination, spy).tv_role.visibility)
        // The grid reuses the spy's cell for a living player.
        val reused = elimination.gridlist.findViewHolderForAdapterPosition(spy) as EliminateActivity.MyViewHolder
        (elimination.gridlist.adapter as EliminateActivity.MyAdapter).bindViewHolder(reused, (spy + 1) % 5)
        // Binding the spy's holder to the next player, (spy + 1) % 5, must show the name again and
        // hide the role, so a reused cell never shows a revealed role.
        assertEquals(View.VISIBLE, reused.playerName.visibility)
        assertEquals(View.INVISIBLE, reused.role.visibility)
        assertEquals("遊戲結束\n恭喜平民獲勝!!", elimination.tv_title.text)
        assertEquals("1", elimination.tv_round.text)
        // The win does not close the screen at once; the result code is set only after the
        // two-second wait.
        assertFalse(elimination.isFinishing)
        idle(2000)
        assertEquals(GAME_RESULT_CIVILIAN_WIN, shadowOf(elimination).resultCode)
        returnResult(main, elimination)
        assertTrue(open<EndGameActivity>(main).intent.getBooleanExtra("win", false))
    }

    @Test
    fun wrongKillsSpendTheRoundsAndTheLastIsASpyWin() {
        val elimination = deal()
        val civilians = playerList.indices.filter { playerList[it].role == 0 }
        kill(elimination, civilians[0])
        assertEquals("錯殺平民了!!", elimination.tv_title.text)
        // A wrong kill spends a round and says how many spies remain.
        assertEquals("請認真找出剩下的1位臥底", elimination.tv_message.text)
        val lastDialog = dialog()
        tap(cell(elimination, civilians[0]))
        // Tapping a dead player opens no new dialog, so the latest dialog is still the old one.
        assertSame(lastDialog, dialog())
        assertEquals("1", elimination.tv_round.text)
        kill(elimination, civilians[1])
        // With the rounds spent, the second wrong kill ends the game as a spy win.
        assertEquals("遊戲結束\n恭喜臥底獲勝!!", elimination.tv_title.text)
        idle(2000)
        assertEquals(GAME_RESULT_SPY_WIN, shadowOf(elimination).resultCode)
        returnResult(main, elimination)
        val end = open<EndGameActivity>(main)
        assertFalse(end.intent.getBooleanExtra("win", true))
        assertEquals("恭喜臥底獲勝", end.tv_whoWin.text)
    }

    @Test
    fun whiteBoardNeverSpeaksFirstAndFindingItLeavesTheSpy() {
        repeat(4) { tap(main.bt_player_add) }
        tap(main.sw_whitebord)
        val elimination = deal()
        // Nine players fill three columns.
        assertEquals(3, (elimination.gridlist.layoutManager as GridLayoutManager).spanCount)
        val white = playerList.indexOfFirst { it.role == 2 }
        repeat(20) {
            // Each fresh elimination screen picks a first speaker, and across twenty of them the
            // white board must not be the one picked.
            val again = Robolectric.buildActivity(EliminateActivity::class.java).setup().get()
            assertNotEquals("本場由 ${playerList[white].nickName} 開始發言", again.tv_title.text)
        }
        kill(elimination, white)
        assertEquals("找到白板了!!", elimination.tv_title.text)
        assertEquals("還剩下1位臥底/白板", elimination.tv_message.text)
        // After the white board is found, the message reports one spy or white board left and the
        // round counter reads 2.
        assertEquals("2", elimination.tv_round.text)
    }

    @Test
    fun reviewShowsThatPlayersWordAgain() {
        val elimination = deal()
        tap(cell(elimination, 3).bt_question)
        press()
        val review = open<GameActivity>(elimination)
        // The review screen is started by the elimination screen with the player's index, and it
        // shows that player's name.
        assertEquals(3, review.intent.getIntExtra("Index", 0))
        assertEquals("玩家4", review.tv_playername.text)
        doubleTap(review.gameConstrant)
        // A spy sees globalriddle[1] and anyone else sees globalriddle[0]. The second double tap
        // closes the review.
        assertEquals(if (playerList[3].role == 1) globalriddle[1] else globalriddle[0], review.tv_topic.text)
        doubleTap(review.gameConstrant)
        assertTrue(review.isFinishing)
    }

    @Test
    fun endGameButtonAndBackAskFirst() {
        val elimination = deal()
        tap(elimination.bt_endgame)
        assertEquals("是否結束這場遊戲呢?", shadowOf(dialog()).title)
        // Declining keeps the game going. Back asks the same way, and confirming closes the
        // screen.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(elimination.isFinishing)
        pressBack(elimination)
        press()
        assertTrue(elimination.isFinishing)
    }

    @Test
    fun endScreenListsTheRolesAndARematchDealsAgain() {
        val end = toEndScreen()
        assertEquals("恭喜平民獲勝", end.tv_whoWin.text)
        assertEquals("平民謎底: ${globalriddle[0]}", end.tv_civilian_riddle.text)
        assertEquals("臥底謎底: ${globalriddle[1]}", end.tv_spy_riddle.text)
        // row() scrolls each player into view. The rows follow playerList order with name, role
        // and alive state, and only the killed spy is shown as dead.
        val rows = playerList.indices.map { row(end.lv_roles, it) }
        assertEquals(playerList.map { it.nickName }, rows.map { it.endgame_name.text })
        assertEquals(playerList.map { if (it.role == 1) "臥底" else "平民" }, rows.map { it.endgame_role.text })
        assertEquals(playerList.map { if (it.role == 1) "死亡" else "存活" }, rows.map { it.endgame_alive.text })
        val played = currentRiddleIndex
        tap(end.end_game_layout)
        assertEquals("是否再來一場?", shadowOf(dialog()).title)
        press()
        returnResult(main, end)
        // Confirming the rematch returns a result that the main screen answers with a new draw and
        // a new deal.
        assertNotEquals(played, currentRiddleIndex)
        open<GameActivity>(main)
    }

    @Test
    fun decliningTheRematchReturnsToTheMainScreen() {
        val end = toEndScreen()
        tap(end.end_game_layout)
        press(DialogInterface.BUTTON_NEGATIVE)
        returnResult(main, end)
        // Declining leaves the main screen without starting anything.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun reportIsStoredUnderTheRiddleIndexUnlessEmpty() {
        val end = toEndScreen()
        assertEquals(View.VISIBLE, end.bt_report.visibility)
        // Reports are read from the path named by the riddle index, and an empty path counts as no
        // reports.
        fun reports() = (readOnline("Report/riddle/$currentRiddleIndex") as Map<*, *>?)?.values?.toList() ?: listOf()
        val before = reports().size
        tap(end.bt_report)
        val input = dialog()
        // Confirming an empty field closes the dialog and stores nothing.
        press()
        assertFalse(input.isShowing)
        assertEquals(before, reports().size)
        tap(end.bt_report)
        (shadowOf(dialog()).view as EditText).setText("錯字")
        press()
        // A typed report is stored with its text and nowTime, and a thank-you dialog follows.
        assertEquals(mapOf("message" to "錯字", "time" to nowTime), reports().last())
        assertEquals(before + 1, reports().size)
        assertEquals("謝謝您的回報", dialogText())
    }
}
