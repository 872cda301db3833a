/*
 * Splash screen that loads the saved nickname and played lists, gets the word-pair list, then
 * opens MainActivity after a two-second delay. With an active network the pairs are downloaded and
 * cached in the Riddle preferences. Offline, they are read from that cache, and with no cache a
 * dialog closes the app. Every path that has pairs posts a delayed message to mHandler, whose
 * handleMessage starts MainActivity and finishes this screen. The two helpers rebuild lists from
 * stored text by string slicing rather than a JSON library.
 */
package com.ixmevia.whoisspy

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

class WelcomePageActivity : AppCompatActivity(),AnkoLogger {

    /**
     * Message code that handleMessage compares against; sendEmptyMessageDelayed below posts this
     * same value.
     */
    private var GOTO_MAIN_ACTIVITY = 0

    private val mHandler = @SuppressLint("HandlerLeak")
    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and handleMessage runs there even when the message is sent from the doAsync thread.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == GOTO_MAIN_ACTIVITY) {
                val intent = Intent()
                intent.setClass(this@WelcomePageActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_page)
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        val spRiddle = getSharedPreferences("Riddle", MODE_PRIVATE)
        val spPlayed = getSharedPreferences("Played", MODE_PRIVATE)
        val spNickName = getSharedPreferences("NickName",MODE_PRIVATE)
        val strNull = ""
        // Absent keys fall back to strNull, so each value is non-null, and the branches below
        // compare riddle with that same default.
        val riddle = spRiddle.getString("Json", strNull) ?: strNull
        val played = spPlayed.getString("List",strNull) ?: strNull
        val nickNameList = spNickName.getString("names",strNull) ?: strNull
        nickNameString = nickNameList
        playedList = parseList(played)
        // No network and no cached pairs: the only button finishes the activity, and
        // setCancelable(false) stops the dialog from being dismissed any other way.
        if (activeNetwork == null && riddle == ""){
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初次使用請開啟網路更新題庫\n之後便可離線使用")
                .setPositiveButton("了解", DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
                .setCancelable(false)
                .show()
        }
        else if (activeNetwork != null){
            // The download runs off the main thread. The JSON is cached before parsing so a later
            // offline start can use it; a failed download falls back to that cache.
            doAsync {
                val json = try {
                    // commit() writes synchronously, so the downloaded text is stored before
                    // parsing begins.
                    URL(riddleURL).readText().also { spRiddle.edit().putString("Json",it).commit() }
                } catch (e: Exception) {
                    // With nothing cached there is nothing to play, so the screen closes.
                    if (riddle == "") return@doAsync runOnUiThread {
                        Toast.makeText(this@WelcomePageActivity, "題庫下載失敗,請稍後再試", Toast.LENGTH_LONG).show()
                        finish()
                    }
                    riddle
                }
                localRiddle = parseJson(json)
                info("else if ${localRiddle.size}")
                // Posted from the background thread; delivered on the main thread 2000 ms later.
                mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY,2000)
            }
        }
        else{
            // Offline with a cache: parsing runs on the main thread, followed by the same
            // two-second delayed navigation.
            localRiddle = parseJson(riddle)
            info("else ${localRiddle.size}")
            mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY,2000)
        }
    }
    // Parses a stored list string such as "[1, 2, 3]" back into integers
    private fun parseList(list:String):MutableList<Int>{
        val returnList = mutableListOf<Int>()
        // Both an empty string and "[]", the toString of an empty list, give an empty result.
        if (list == "" || list == mutableListOf<Int>().toString()){
            info("empty")
        }
        else {
            // For "[1, 2, 3]" the brackets are dropped and the rest splits into "1", " 2", " 3",
            // each trimmed and converted; a non-numeric piece makes toInt throw
            // NumberFormatException.
            val listStr = list.trim().subSequence(1,list.length-1).split(",")
            for (str in listStr){
                returnList.add(str.trim().toInt())
            }
            info("playsize = ${returnList.size} ")
            info(returnList.toString())
        }
        return returnList
    }
    // Splits a JSON array of string pairs like [["a","b"],["c","d"]] into lists
    private fun parseJson(json:String):MutableList<List<String>>{
        val returnList = mutableListOf<List<String>>()
        if (json != ""){
            // Drops the first two and last two characters, so [["a","b"],["c","d"]] becomes
            // "a","b"],["c","d".
            val trimmedJson = json.trim().subSequence(2,json.length-2)
            // Splitting on ],[ gives "a","b" and "c","d"; the quotes are then stripped and each
            // piece split on commas, giving [a, b] and [c, d].
            val listSplitJson = trimmedJson.split("],[")
            for (i in listSplitJson){
                val temp = i.replace("\"","")
                returnList.add(temp.split(","))
            }
        }
        return returnList
    }

}
