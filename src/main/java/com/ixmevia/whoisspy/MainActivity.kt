/*
 * Runs the setup screen of a party word game. Buttons and switches change shared counts of
 * players, spies, white board and rounds, and the start button draws a word pair into globalriddle
 * before opening GameActivity. Word pairs come from either a custom list or a local list. Each
 * list keeps its own pool of unplayed indices, which refills once it runs empty, so no pair
 * repeats before every pair has been used. onActivityResult chains the screens: a finished game
 * opens elimination, the elimination result opens the end screen with a win flag, and confirming
 * the end screen draws a new pair and starts the next game.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.kongzue.dialog.v2.DialogSettings
import com.kongzue.dialog.v2.SelectDialog
import com.kongzue.dialog.v2.TipDialog

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MainActivity : AppCompatActivity(),AnkoLogger {
    /**
     * Request codes let onActivityResult tell which launched screen is returning.
     */
    private val RC_NICK = 200
    private val RC_TOPIC = 201
    private val RC_GAME = 202
    private val RC_ELIMINATE = 203
    private val RC_ENDGAME = 204



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        DialogSettings.style = 2;
        DialogSettings.dialog_theme = 1;

        DialogSettings.dialogContentTextInfo.fontColor = Color.rgb(255, 255, 255)
        DialogSettings.dialogTitleTextInfo.fontColor = Color.rgb(255, 255, 255)

        setBtClickListener()
        setSwitchListener()
        bt_description.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("說明")
                .setMessage(R.string.description)
                .setPositiveButton("OK",null)
                .show()
        }
        bt_start.setOnClickListener {
            // The switch is read only at start time, so toggling it later affects the next draw
            // only.
            isUseCustomRiddle = sw_topic.isChecked
            if(isUseCustomRiddle){
                getRiddleFromCustomRiddle()
            }else{
                getRiddleFromLocal()
            }

            startActivityForResult(Intent(this, GameActivity::class.java), RC_GAME)
        }
    }

    /**
     * Takes a random unplayed index from playedCustomRiddleList and removes it from the pool. It
     * then copies that pair's words one by one into the cleared globalriddle.
     */
    private fun getRiddleFromCustomRiddle() {
        globalriddle.clear()
        if (playedCustomRiddleList.isEmpty()){
            for (i in 0 until customRiddle.size){
                playedCustomRiddleList.add(i)
            }
        }
        val ran = Random.nextInt(0,playedCustomRiddleList.size)
        val select = playedCustomRiddleList[ran]
        playedCustomRiddleList.removeAt(ran)

        customRiddle[select].forEach {
            globalriddle.add(it)
        }
        // randomly swap the two words of the riddle
        if (ran%2==0){
            val temp = globalriddle[0]
            globalriddle[0] = globalriddle[1]
            globalriddle[1] = temp
        }
    }

    /**
     * Works the same way for localRiddle, but also records the chosen index as a string in
     * currentRiddleIndex and saves the remaining pool.
     */
    private fun getRiddleFromLocal() {
        globalriddle.clear()
        if (playedList.isEmpty()){
            for (i in 0 until localRiddle.size){
                playedList.add(i)
            }
        }
        var ran = 0
        // If nextInt throws, the exception is swallowed and ran stays 0.
        try {
            ran = Random.nextInt(0,playedList.size)
        }catch (e:Exception){
        }
        val select = playedList[ran]
        currentRiddleIndex = select.toString()
        playedList.removeAt(ran)
        val share = getSharedPreferences("Played",Context.MODE_PRIVATE)
        // Saves the remaining pool as its list text, for example "[0, 2, 5]", under key "List" in
        // the private "Played" preferences. commit writes synchronously.
        share.edit().putString("List",playedList.toString()).commit()

        info { "playlist $playedList" }
        info { "index : $currentRiddleIndex" }
        // toMutableList builds a new list, so the swap below never changes the stored localRiddle
        // entry.
        globalriddle = localRiddle[select].toMutableList()
        // randomly swap the two words of the riddle
        if (ran%2==0){
            val temp = globalriddle[0]
            globalriddle[0] = globalriddle[1]
            globalriddle[1] = temp
        }
    }

    /**
     * Back is consumed and only finishes after the dialog is confirmed; other keys go on to the
     * system.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK  -> {
                SelectDialog.show(this,"確定要結束應用程式嗎?",null,
                    "確定",DialogInterface.OnClickListener { dialog, which ->
                        finish()
                    },"取消",null)
            }
        }
        // Back is reported as handled even before the dialog is answered, so the system never
        // closes the screen on its own.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == RC_GAME && resultCode == Activity.RESULT_OK){
            startActivityForResult(Intent(this, EliminateActivity::class.java), RC_ELIMINATE)
        }
        // A cancelled topic screen turns the switch back off. Unchecking does not reopen the
        // screen, because the listener only launches it when checked.
        if(requestCode == RC_TOPIC && resultCode != Activity.RESULT_OK){
            sw_topic.isChecked = false
        }
        if(requestCode == RC_ELIMINATE){
            // Any other elimination result code starts no end screen.
            if (resultCode == GAME_RESULT_CIVILIAN_WIN){
                startActivityForResult(Intent(this,EndGameActivity::class.java).putExtra("win",true),RC_ENDGAME)
            }
            if (resultCode == GAME_RESULT_SPY_WIN){
                startActivityForResult(Intent(this,EndGameActivity::class.java).putExtra("win",false),RC_ENDGAME)
            }
        }
        if(requestCode == RC_ENDGAME && resultCode == Activity.RESULT_OK){
            // Uses the current switch state, not isUseCustomRiddle, to choose the source for the
            // next round.
            if(!sw_topic.isChecked){
                getRiddleFromLocal()
            }else{
                getRiddleFromCustomRiddle()
            }
            startActivityForResult(Intent(this,GameActivity::class.java),RC_GAME)
        }
        // Unchecking here also resets isUseNickName to false through the switch listener.
        if (requestCode == RC_NICK && resultCode!= Activity.RESULT_OK){
            sw_nick.isChecked = false
        }
    }

    private fun setSwitchListener(){
        // The white board takes one spy slot, so spies plus white board stay the same. For
        // example, 2 spies becomes 1 spy and 1 white board.
        sw_whitebord.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                spyCount-=1
                whiteBord = 1
            }else{
                spyCount+=1
                whiteBord = 0
            }
            updateCount()
        }
        sw_nick.setOnCheckedChangeListener { buttonView, isChecked ->
            isUseNickName = isChecked
            if(isChecked){
                startActivityForResult(Intent(this,NickActivity::class.java), RC_NICK)
            }
        }
        sw_topic.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                startActivityForResult(Intent(this,TopicActivity::class.java),RC_TOPIC)
            }
        }
        sw_remind.setOnCheckedChangeListener { buttonView, isChecked ->
            isUseRemind = isChecked
        }
    }

    private fun setBtClickListener(){
        bt_player_add.setOnClickListener {
            // The player count stays within 3..20. Each new player gets a default name appended,
            // and removing a player drops the last name.
            if (playerCount+1 <=20){
                playerCount += 1
                playerNickName.add("玩家$playerCount")
                // autoUpdateSpy overwrites any spy or round count set by hand.
                autoUpdateSpy()
                updateCount()
            }
        }
        bt_player_minus.setOnClickListener {
            if (playerCount-1 >=3){
                playerCount -= 1
                playerNickName.removeAt(playerNickName.size-1)
                autoUpdateSpy()
                updateCount()
            }
        }
        bt_spy_add.setOnClickListener {
            // maximum spies (including the white board) depends on the player count
            when(playerCount){
                in 3..4->{
                    spyCount =1
                    TipDialog.show(this,"請先增加玩家人數",0, 0)
                }
                in 5..6->{
                    spyCount = if(spyCount+1+whiteBord<=2) spyCount+1 else {
                        TipDialog.show(this,"請先增加玩家人數",0, 0)
                        spyCount
                    }
                }
                in 7..9->{
                    spyCount = if(spyCount+1+whiteBord<=3) spyCount+1 else {
                        TipDialog.show(this,"請先增加玩家人數",0, 0)
                        spyCount
                    }
                }
                in 10..12->{
                    spyCount = if(spyCount+1+whiteBord<=4) spyCount+1 else {
                        TipDialog.show(this,"請先增加玩家人數",0, 0)
                        spyCount
                    }
                }
                in 13..14->{
                    spyCount = if(spyCount+1+whiteBord<=5) spyCount+1 else {
                        TipDialog.show(this,"請先增加玩家人數",0, 0)
                        spyCount
                    }
                }
                in 15..17->{
                    spyCount = if(spyCount+1+whiteBord<=6) spyCount+1 else {
                        TipDialog.show(this,"請先增加玩家人數",0, 0)
                        spyCount
                    }
                }
                in 18..20->{
                    spyCount = if(spyCount+1+whiteBord<=7) spyCount+1 else {
                        TipDialog.show(this,"間諜人數已達上限",0, 0)
                        spyCount
                    }
                }
            }
            // Resets the rounds to one more than spies plus white board.
            gameRound = spyCount+1+whiteBord
            updateCount()
        }
        bt_spy_minus.setOnClickListener {
            // Keeps spyCount at or above 1 + whiteBord. With the white board on, 2 spies cannot go
            // lower. gameRound is left unchanged here.
            if(spyCount-1-whiteBord>=1){
                spyCount -=1
            }
            updateCount()
        }
        bt_round_add.setOnClickListener {
            // Rounds range from spyCount up to playerCount.
            if(gameRound+1<=playerCount){
                gameRound +=1
            }
            tv_gameround_count.text = gameRound.toString()
        }
        bt_round_minus.setOnClickListener {
            if (gameRound-1>=spyCount){
                gameRound-=1
            }
            tv_gameround_count.text = gameRound.toString()
        }
    }

    private fun updateCount(){
        tv_player_count.text = playerCount.toString()
        tv_spy_count.text = spyCount.toString()
        tv_gameround_count.text = gameRound.toString()
    }

    /**
     * Picks a default spy count from the player count. For example, 10 players gives 3 spies and 4
     * rounds. Counts outside 3..19, including 20, fall to 5. whiteBord is not taken into account
     * here.
     */
    private fun autoUpdateSpy(){
        spyCount = when(playerCount){
            in 3..5->{
                1
            }
            in 6..9->{
                2
            }
            in 10..14->{
                3
            }
            in 15..19->{
                4
            }
            else ->{
                5
            }
        }
        gameRound = spyCount +1
    }
}
