/*
 * Passes one device around so each player can privately see their secret word. With no "Index"
 * extra, the activity builds a fresh Game from the global settings and walks through the players
 * in order. Each double tap either reveals the current player's word or covers it and shows the
 * next name. After the last player it sets gameStage to 2, returns RESULT_OK and finishes. With an
 * index, it shows that one player's word from the existing shared game and finishes on the next
 * double tap.
 */
package com.ixmevia.whoisspy

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v2.SelectDialog
import kotlinx.android.synthetic.main.activity_game.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class GameActivity : AppCompatActivity(), AnkoLogger {
    /**
     * True while the word is covered, so the next double tap reveals it instead of moving on.
     */
    var isSee = true
    /**
     * Number of players who have already had their word revealed, and also the index of the next
     * player to show.
     */
    var alreadySeeCount = 0
    /**
     * Time of the last single tap, reset to 0 once a pair fires so a third quick tap starts a new
     * pair.
     */
    var doubleClickLastTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        // Int.MAX_VALUE marks a missing extra, meaning a new deal rather than reviewing one
        // player.
        val playerIndex = intent.getIntExtra("Index", Int.MAX_VALUE)
        if (playerIndex == Int.MAX_VALUE) {
            // Replaces the global game, and setRole must run before any role is read below.
            game = createNewGame()
            game.setRole()
            tv_playername.text = game.playerList[alreadySeeCount].nickName
            tv_doubleclick.text = "雙擊兩下看謎底"
            gameConstrant.setOnClickListener {
                // Taps at 1000 ms and 1200 ms differ by 200, which is under 300, so they count as
                // a double tap.
                if (System.currentTimeMillis() - doubleClickLastTime < 300) {
                    doubleClickLastTime = 0
                    doubleClickEvent()
                } else {
                    doubleClickLastTime = System.currentTimeMillis()
                }
            }
        } else {
            // Review mode reads the global game, so a game must already have been created in this
            // process.
            tv_playername.text =  game.playerList[playerIndex].nickName
            tv_doubleclick.text = "雙擊兩下看謎底"
            gameConstrant.setOnClickListener {
                if (System.currentTimeMillis() - doubleClickLastTime < 300) {
                    doubleClickLastTime = 0
                    reviewDoubleClickEvent(playerIndex)
                } else {
                    doubleClickLastTime = System.currentTimeMillis()
                }
            }
        }
    }
    
    @SuppressLint("SetTextI18n")
    private fun createNewGame(): Game {
        // Without clearing, players from the previous round would stay ahead of the new ones in
        // the shared list.
        playerList.clear() //遊戲要重新創造時要把舊資料清除
        info { "玩家人數:" + playerCount + " , " + "謎題:" + globalriddle }
        if (isUseNickName) {
            // Nicknames are read by position, so playerNickName needs at least playerCount
            // entries.
            var i = 0
            while (i < playerCount) {
                playerList.add(Player(playerNickName[i]))
                i++
            }
        } else {
            var i = 0
            while (i < playerCount) {
                // Pre-increment both advances the loop and gives 1-based labels, so 5 players get
                // suffixes 1 to 5.
                playerList.add(Player("玩家" + ++i))
            }
        }
        return Game(playerList, globalriddle, 1)
    }
    
    /*使用者按下返回退出遊戲*/
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SelectDialog.show(
                this, "是否結束這場遊戲呢?", null,
                "確定", { _, _ -> this.finish() },
                "取消", null
            )
        }
        // Back is consumed, so it only leaves through the dialog's confirm button; other keys go
        // on to the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
    
    /*雙擊屏幕時發動事件*/
    private fun doubleClickEvent() {
        // With playerCount 5, after the fifth reveal alreadySeeCount is 5 and isSee is false, so
        // the next double tap takes the ending branch.
        if (isSee && alreadySeeCount <= playerCount) {
            isSee = false
            tv_yourtopicis.visibility = View.VISIBLE
            tv_topic.visibility = View.VISIBLE
            
            // Role 0 shows riddle[0] and role 1 shows riddle[1]; any other role gets a fixed label
            // with no riddle word, and the role-coloured prompt appears only when isUseRemind is
            // set.
            when (game.playerList[alreadySeeCount].role) {
                0 -> {
                    if (isUseRemind) {
                        tv_yourtopicis.text = "您的身分是平民\n而您的謎底是"
                        tv_yourtopicis.setTextColor(Color.parseColor("#64DD17"))
                    } else {
                        tv_yourtopicis.text = "您的謎底是"
                    }
                    tv_topic.text = game.riddle[0]
                }
                1    -> {
                    if (isUseRemind) {
                        tv_yourtopicis.text = "您的身分是臥底\n而您的謎底是"
                        tv_yourtopicis.setTextColor(Color.parseColor("#FF0000"))
                    } else {
                        tv_yourtopicis.text = "您的謎底是"
                    }
                    tv_topic.text = game.riddle[1]
                }
                else        -> {
                    tv_yourtopicis.text = "您的身分是"
                    tv_topic.text = "白板"
                }
            }
            tv_doubleclick.text = "雙擊兩下換下一位玩家"
            // Counted after revealing, so the covering branch shows the following player's name.
            ++alreadySeeCount
        } else if (alreadySeeCount >= playerCount) {
            // gameStage and the result are set before finish so the caller receives RESULT_OK.
            game.gameStage = 2
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            isSee = true
            tv_playername.text = game.playerList[alreadySeeCount].nickName
            tv_yourtopicis.visibility = View.INVISIBLE
            tv_topic.visibility = View.INVISIBLE
            tv_doubleclick.text = "雙擊兩下看謎底"
        }
    }
    
    private fun reviewDoubleClickEvent(playerIndex: Int) {
        // The first double tap reveals and the second closes the screen, so a review shows exactly
        // one word.
        if (isSee) {
            isSee = false
            tv_yourtopicis.visibility = View.VISIBLE
            tv_topic.visibility = View.VISIBLE
            
            when (game.playerList[playerIndex].role) {
                0 -> {
                    if (isUseRemind) {
                        tv_yourtopicis.text = "您的身分是平民\n而您的謎底是"
                        tv_yourtopicis.setTextColor(Color.parseColor("#64DD17"))
                    } else {
                        tv_yourtopicis.text = "您的謎底是"
                    }
                    tv_topic.text = game.riddle[0]
                }
                1    -> {
                    if (isUseRemind) {
                        tv_yourtopicis.text = "您的身分是臥底\n而您的謎底是"
                        tv_yourtopicis.setTextColor(Color.parseColor("#FF0000"))
                    } else {
                        tv_yourtopicis.text = "您的謎底是"
                    }
                    tv_topic.text = game.riddle[1]
                }
                else        -> {
                    tv_yourtopicis.text = "您的身分是"
                    tv_topic.text = "白板"
                }
            }
            tv_doubleclick.text = "雙擊兩下回到遊戲"
         } else {
            this@GameActivity.finish()
        }
    }
}
