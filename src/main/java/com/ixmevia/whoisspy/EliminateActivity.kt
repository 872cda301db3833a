/*
 * Runs the elimination screen of the game: it shows every player in a grid, picks a random first
 * speaker whose role is not 2, and lets the table vote players out one at a time. Each confirmed
 * kill lowers roundCountDown, flips that cell to show the name and role, and passes the position
 * to game.killPlayer, whose 0, 1 or 2 result picks the message. The game ends when game.isWin()
 * reports a civilian win or the countdown reaches zero first. Either way a result code is set and
 * the screen closes two seconds later.
 */
package com.ixmevia.whoisspy

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.v2.SelectDialog
import kotlinx.android.synthetic.main.activity_eliminate.*
import kotlin.random.Random

/**
 * Result code passed to setResult when game.isWin() is true after a kill of role 1 or 2.
 */
val GAME_RESULT_CIVILIAN_WIN = 123
/**
 * Result code passed to setResult when roundCountDown reaches zero without a civilian win,
 * whatever role the last kill hit.
 */
val GAME_RESULT_SPY_WIN = 456

class EliminateActivity : AppCompatActivity() {

    /**
     * Kills still allowed; starts at gameRound and drops by one per confirmed kill, e.g. gameRound
     * 3 allows exactly three kills.
     */
    var roundCountDown = 0
    /**
     * Set to true on both end-of-game paths.
     */
    var isEndGame = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eliminate)

        isEndGame = false
        roundCountDown = gameRound

        // 依據人數決定格子欄數
        val spanCount = if (playerCount >= 9) 3 else 2
        // Nine or more players give three columns, fewer give two, e.g. 8 players fill four rows
        // of two.
        gridlist.layoutManager = GridLayoutManager(this, spanCount)
        gridlist.setHasFixedSize(true)
        gridlist.adapter = MyAdapter()

        // 第一個開始發言的人(不能是白板)
        var index = Random.nextInt(0, game.playerList.size)
        // Needs game.playerList to be non-empty, since nextInt(0, 0) throws, and to hold at least
        // one player whose role is not 2, or this redraw loop never ends.
        while (game.playerList[index].role == 2) {
            index = Random.nextInt(0,game.playerList.size)
        }
        tv_title.text = "本場由 ${game.playerList[index].nickName} 開始發言"
        tv_round.text = roundCountDown.toString()

        // Leaving through this dialog finishes the screen without setting a result code.
        bt_endgame.setOnClickListener {
            SelectDialog.show(
                this, "是否結束這場遊戲呢?", null,
                "確定", DialogInterface.OnClickListener { dialog, which ->
                    finish()
                }, "取消", null
            )
        }
    }

    // 遊戲結束後延遲關閉畫面
    fun endGameDelayFinish() {
        // Handler() binds to the looper of the calling thread, here the UI thread, so finish runs
        // there once 2000 ms have passed; setResult is always called before this, so the caller
        // receives the outcome.
        Handler().postDelayed({
            finish()
        }, 2000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Offers the same confirmation as the end-game button instead of closing at once.
            SelectDialog.show(
                this, "是否結束這場遊戲呢?", null,
                "確定", DialogInterface.OnClickListener { dialog, which ->
                    finish()
                }, "取消", null
            )
        }
        // Back is consumed, so the screen is left only through the dialog or the end-of-game
        // finish; other keys go on to the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    /**
     * Binds playerList into the grid and holds all the kill and outcome logic in its click
     * listeners.
     */
    inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // The cell is inflated with attachToRoot false because RecyclerView attaches it
            // itself.
            val v = LayoutInflater.from(this@EliminateActivity).inflate(R.layout.elimiate_list, parent, false)
            return MyViewHolder(v)
        }

        override fun getItemCount(): Int {
            return playerList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Rebinding first resets the cell's visibility and role text from the player's current
            // state.
            holder.bindView(playerList[position])
            // Opens GameActivity with the tapped position as the "Index" extra so that player can
            // see their word again, whether or not they are still alive.
            holder.question.setOnClickListener {
                SelectDialog.show(
                    this@EliminateActivity, "重看題目", "\"${playerList[position].nickName}\"忘記謎底了嗎?",
                    "重看一次", DialogInterface.OnClickListener { dialog, which ->
                        startActivity(
                            Intent(this@EliminateActivity, GameActivity::class.java)
                                .putExtra("Index", position)
                        )
                    }, "取消", null
                )
            }
            holder.itemView.setOnClickListener {
                // Only a living player can be voted out, and only while no side has won and kills
                // remain; otherwise the tap does nothing. isAlive!! throws if isAlive is null.
                if ((playerList[position].isAlive!!) && !game.isWin() && roundCountDown > 0)
                    SelectDialog.show(
                        this@EliminateActivity, "是否決定殺了 ${playerList[position].nickName} ?", null,
                        "去死吧", DialogInterface.OnClickListener { dialog, which ->
                            roundCountDown -= 1
                            // The counter is lowered before killPlayer, so every roundCountDown ==
                            // 0 check below sees the count after this kill.
                            tv_round.text = roundCountDown.toString()
                            // The tapped cell switches to the killed name and role at once,
                            // without waiting for a rebind.
                            holder.playerName.visibility = View.INVISIBLE
                            holder.killName.visibility = View.VISIBLE
                            holder.role.visibility = View.VISIBLE
                            // The branches read the result with the same codes bindView uses for
                            // role: 0 civilian, 1 spy, 2 blank.
                            when (game.killPlayer(position)) {
                                0 -> {
                                    // A civilian kill can never end in a civilian win; it ends the
                                    // game only when it used up the last kill.
                                    if (roundCountDown == 0) {
                                        tv_title.setTextColor(Color.parseColor("#FF0000"))
                                        tv_title.text = "遊戲結束\n恭喜臥底獲勝!!"
                                        tv_message.text = ""
                                        isEndGame = true
                                        setResult(GAME_RESULT_SPY_WIN)
                                        endGameDelayFinish()
                                    } else {
                                        tv_title.text = "錯殺平民了!!"
                                        tv_title.setTextColor(Color.parseColor("#FF0000"))
                                        // A non-zero whiteBord puts blanks in play, so the
                                        // remaining count is worded as spies and blanks together.
                                        if (whiteBord != 0)
                                            tv_message.text = "請認真找出剩下的${game.getAliveSpyCount()}位臥底/白板"
                                        else
                                            tv_message.text = "請認真找出剩下的${game.getAliveSpyCount()}位臥底"
                                    }
                                }
                                1 -> {
                                    // A civilian win is checked before the countdown, so a winning
                                    // kill that also uses the last round still counts as a
                                    // civilian win.
                                    if (game.isWin()) {
                                        tv_title.text = "遊戲結束\n恭喜平民獲勝!!"
                                        tv_title.setTextColor(Color.parseColor("#4FC3F7"))
                                        tv_message.text = ""
                                        isEndGame = true
                                        setResult(GAME_RESULT_CIVILIAN_WIN)
                                        endGameDelayFinish()
                                    } else {
                                        // Not won yet and no kills left, e.g. one spy removed with
                                        // the last of three kills while another spy lives, gives
                                        // the spies the win.
                                        if (roundCountDown == 0) {
                                            tv_title.setTextColor(Color.parseColor("#FF0000"))
                                            tv_title.text = "遊戲結束\n恭喜臥底獲勝!!"
                                            tv_message.text = ""
                                            isEndGame = true
                                            setResult(GAME_RESULT_SPY_WIN)
                                            endGameDelayFinish()
                                        } else {
                                            tv_title.text = "找到臥底了!!"
                                            tv_title.setTextColor(Color.parseColor("#4FC3F7"))
                                            if (whiteBord != 0)
                                                tv_message.text = "還剩下${game.getAliveSpyCount()}位臥底/白板"
                                            else
                                                tv_message.text = "還剩下${game.getAliveSpyCount()}位臥底"
                                        }
                                    }
                                }
                                2 -> {
                                    // Killing a blank follows the same order as killing a spy:
                                    // civilian win first, then the countdown, and only the title
                                    // text differs.
                                    if (game.isWin()) {
                                        tv_title.text = "遊戲結束\n恭喜平民獲勝!!"
                                        tv_title.setTextColor(Color.parseColor("#4FC3F7"))
                                        tv_message.text = ""
                                        isEndGame = true
                                        setResult(GAME_RESULT_CIVILIAN_WIN)
                                        endGameDelayFinish()
                                    } else {
                                        if (roundCountDown == 0) {
                                            tv_title.setTextColor(Color.parseColor("#FF0000"))
                                            tv_title.text = "遊戲結束\n恭喜臥底獲勝!!"
                                            tv_message.text = ""
                                            isEndGame = true
                                            setResult(GAME_RESULT_SPY_WIN)
                                            endGameDelayFinish()
                                        } else {
                                            tv_title.text = "找到白板了!!"
                                            tv_title.setTextColor(Color.parseColor("#4FC3F7"))
                                            if (whiteBord != 0)
                                                tv_message.text = "還剩下${game.getAliveSpyCount()}位臥底/白板"
                                            else
                                                tv_message.text = "還剩下${game.getAliveSpyCount()}位臥底"
                                        }
                                    }
                                }
                            }
                        }, "再想想", null
                    )
            }
        }
    }

    /**
     * Caches one cell's four views; bindView sets every visibility and text from the player each
     * time, so a reused cell shows nothing from its last player.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val playerName: TextView = v.findViewById(R.id.tv_initial)
        val killName: TextView = v.findViewById(R.id.tv_killname)
        val role: TextView = v.findViewById(R.id.tv_role)
        val question: Button = v.findViewById(R.id.bt_question)
        fun bindView(player: Player) {
            playerName.text = player.nickName
            killName.text = player.nickName
            // A reused cell shows the killed state only for a player who is dead.
            playerName.visibility = if (player.isAlive!!) View.VISIBLE else View.INVISIBLE
            killName.visibility = if (player.isAlive!!) View.INVISIBLE else View.VISIBLE
            // The role label is only visible for a dead player.
            role.visibility = killName.visibility
            // A role outside 0–2 leaves the role text and color as the reused cell last had them.
            when (player.role) {
                0 -> {
                    role.text = "平民"
                    role.setTextColor(Color.parseColor("#4FC3F7"))
                }
                1 -> {
                    role.text = "臥底"
                    role.setTextColor(Color.parseColor("#FF0000"))
                }
                2 -> {
                    role.text = "白板"
                    role.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }
}
