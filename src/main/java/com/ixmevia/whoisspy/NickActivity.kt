/*
 * Shows an editable list of player nicknames, offers once to restore a saved list, and stores the
 * list when the player confirms. Nothing is copied: the dialogs and the adapter rows all change
 * the shared playerNickName list in place, and each change is followed by notifyDataSetChanged to
 * redraw. The confirm button saves the list's toString() form, which is bracketed and
 * comma-separated, to SharedPreferences "NickName" under "names". parseNameList reads that same
 * form back.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v2.SelectDialog
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class NickActivity : AppCompatActivity(), AnkoLogger {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nick)
        // The adapter gets the same list object, so typing in a row writes straight into
        // playerNickName.
        val myListAdapter = NickListAdapter(this, playerNickName);
        findViewById<ListView>(R.id.lv_nick).apply {
            adapter = myListAdapter
        }

        // The flag is cleared before the dialog opens, so the prompt is not shown again while
        // haveChecked stays false.
        if (nickNameString != "" && haveChecked) {
            haveChecked = false

            // The message drops the first and last characters, so "[A, B]" shows as "A, B".
            SelectDialog.show(this, "是否使用上一次的暱稱呢?", "${nickNameString.trim().subSequence(1, nickNameString.length - 1)}",
                    "使用",
                    DialogInterface.OnClickListener { di, i ->
                        val savedNames = parseNameList(nickNameString)
                        // Only the first playerCount entries are filled. If there are fewer saved
                        // names, the failed index falls back to a default; for example, with 3
                        // saved names and 5 players, entries 3 and 4 become 玩家4 and 玩家5.
                        for (index in 0 until playerCount) {
                            try {
                                playerNickName[index] = savedNames[index]
                            } catch (e: Exception) {
                                info { e.message.toString() }
                                playerNickName[index] = "玩家${index + 1}"
                            }
                        }
                        myListAdapter.notifyDataSetChanged()
                    },
                    "不使用", null)
        }

        findViewById<Button>(R.id.button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                info {playerNickName.toString()}
                // Saves in List.toString form, for example "[A, B, C]", which parseNameList can
                // split again.
                getSharedPreferences("NickName",MODE_PRIVATE).edit().putString("names",playerNickName.toString()).apply()

                // Leaving through back does not set a result, so only this path reports RESULT_OK
                // to the caller.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        findViewById<Button>(R.id.bt_reset).setOnClickListener {
            SelectDialog.show(this, "是否要使用預設暱稱呢?", null, "確定",
                    DialogInterface.OnClickListener { di, i ->
                        for (index in playerNickName.indices) {
                            // Resets every entry in the list, not just the first playerCount.
                            playerNickName[index] = "玩家${index + 1}"
                        }
                        myListAdapter.notifyDataSetChanged()
                    },
                    "取消", null)
        }
    }

    // Strips the surrounding brackets of a saved list string and splits it into trimmed names
    private fun parseNameList(stringList: String): List<String> {
        // "[A, B]" becomes ["A", "B"]. "[]" gives one empty string rather than an empty list.
        return stringList
                .trim()
                .subSequence(1, stringList.length - 1)
                .split(",")
                .map { it.trim() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The screen closes only when the player confirms, and nothing is saved. Cancel
                // keeps the player on the screen.
                SelectDialog.show(this, "確定不儲存這次的設定嗎?", null, "確定",
                        DialogInterface.OnClickListener { di, i ->
                            finish()
                        },
                        "取消", null)
            }
        }
        // Back is consumed, so it only leaves through the dialog's confirm button; other keys go
        // on to the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
