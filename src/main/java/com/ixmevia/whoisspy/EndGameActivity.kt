/*
 * Shows the end-of-game screen. A heading shows the winning side from the "win" intent extra, both
 * riddle words come from globalriddle, and EndListAdapter lists every player in game.playerList
 * with their role and alive state. Tapping the background or any row opens a replay prompt, and
 * its answer becomes the activity result. When isUseCustomRiddle is false, a report button lets
 * the player push a text note to Firebase under the current riddle index.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.database.FirebaseDatabase
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener
import com.kongzue.dialog.v2.InputDialog
import com.kongzue.dialog.v2.SelectDialog
import com.kongzue.dialog.v2.TipDialog

import kotlinx.android.synthetic.main.activity_end_game.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class EndGameActivity : AppCompatActivity(), AnkoLogger {
    class EndListAdapter(
        private val context: Activity,
        private val playerList: List<Player>
    ) :
        ArrayAdapter<Player>(context, R.layout.end_game_list, playerList), AnkoLogger {
        /**
         * Inflates a fresh row for each position and fills it from the playerList passed in, so
         * each row shows player state at the moment the list is drawn.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.end_game_list, null, true)
            val nameTextView = rowView.findViewById<TextView>(R.id.endgame_name)
            val roleTextView = rowView.findViewById<TextView>(R.id.endgame_role)
            val statusTextView = rowView.findViewById<TextView>(R.id.endgame_alive)

            nameTextView.text = playerList[position].nickName

            // Roles 0, 1 and 2 each get their own label and colour; any other value leaves the
            // role text as the layout defines it.
            when (playerList[position].role) {
                0 -> {
                    roleTextView.text = "平民"
                    roleTextView.setTextColor(Color.parseColor("#4FC3F7"))
                }
                1 -> {
                    roleTextView.text = "臥底"
                    roleTextView.setTextColor(Color.parseColor("#FF0000"))
                }
                2 -> {
                    roleTextView.text = "白板"
                    roleTextView.setTextColor(Color.parseColor("#FFFFFF"))
                }

            }

            // isAlive is forced non-null, so every player must have it set before this list is
            // displayed.
            statusTextView.text = if (playerList[position].isAlive!!) "存活" else "死亡"

            return rowView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_game)

        setText()

        // INVISIBLE hides the report button but keeps its space in the layout.
        if (isUseCustomRiddle) {
            bt_report.visibility = Button.INVISIBLE
        } else {
            bt_report.visibility = Button.VISIBLE
        }

        bt_report.setOnClickListener {
            InputDialog.show(this, "回報錯誤", "題目是不是有錯別字或者有爭議呢?", "送出", object :
                InputDialogOkButtonClickListener {
                override fun onClick(dialog: Dialog, inputText: String?) {
                    info(inputText ?: "null")
                    // Only non-empty text is stored; each report is appended via push() under
                    // Report/riddle/<currentRiddleIndex> as a map of the message and nowTime, then
                    // a thank-you tip is shown.
                    if (inputText != "") {
                        FirebaseDatabase.getInstance().getReference("Report").child("riddle")
                            .child(currentRiddleIndex).push()
                            .setValue(mapOf("message" to inputText, "time" to nowTime))
                        TipDialog.show(this@EndGameActivity, "謝謝您的回報", 0, 2)
                    }
                    // The input dialog closes whether or not a report was sent.
                    dialog.dismiss()
                }
            }, "取消", null)
        }

        end_game_layout.setOnClickListener {
            showDialog()
        }
        // Tapping a row opens the same replay prompt as tapping the background.
        lv_roles.adapter = EndListAdapter(this, game.playerList)
        lv_roles.setOnItemClickListener { _, _, _, _ -> showDialog() }

    }

    /**
     * The first button sets RESULT_OK before finishing, while the second finishes with the default
     * result, so the launching screen can tell from the result code whether another round was
     * requested.
     */
    fun showDialog() {
        SelectDialog.show(this, "是否再來一場?", null, "好啊", { dialog, id ->
            setResult(Activity.RESULT_OK)
            finish()
        }, "不了", { dialog, id ->
            finish()
        })
    }

    private fun setText() {
        // A missing "win" extra defaults to true, which shows the civilian-win heading.
        val civilianWin = intent.getBooleanExtra("win", true)
        if (civilianWin) {
            tv_whoWin.text = "恭喜平民獲勝"
            tv_whoWin.setTextColor(Color.parseColor("#4FC3F7"))
        } else {
            tv_whoWin.text = "恭喜臥底獲勝"
            tv_whoWin.setTextColor(Color.parseColor("#FF0000"))
        }
        // Index 0 of globalriddle is labelled as the civilian word and index 1 as the spy word.
        tv_civilian_riddle.text = "平民謎底: " + globalriddle[0]
        tv_spy_riddle.text = "臥底謎底: " + globalriddle[1]
    }
}
