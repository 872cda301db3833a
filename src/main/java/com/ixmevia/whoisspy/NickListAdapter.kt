/*
 * Builds one row per nickname, with a numbered label, an edit box and up/down buttons. All edits
 * go into the list given to the constructor. Typing stores text without a redraw, while a move
 * swaps two neighbours and then calls notifyDataSetChanged so every row is rebuilt.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.jetbrains.anko.AnkoLogger

class NickListAdapter(private val context: Activity, private val playerNickName: MutableList<String>) : ArrayAdapter<String>(context, R.layout.nickname_list, playerNickName), AnkoLogger {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own watcher and listeners bound to this position.
        val rowView = inflater.inflate(R.layout.nickname_list, null, true)
        val tv_player = rowView.findViewById<TextView>(R.id.tv_nick_player)
        val editText = rowView.findViewById<EditText>(R.id.et_nick_edit)
        val button_up=rowView.findViewById<Button>(R.id.bt_up)
        val button_down=rowView.findViewById<Button>(R.id.bt_down)

        // The label follows the row position, not the name, so it stays put when names are moved.
        tv_player.text = "玩家${position+1}"
        editText.setText(playerNickName[position])
        // Puts the cursor after the existing text.
        editText.setSelection(editText.text.length)

        editText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Stores each change without notifying, so rows are not rebuilt while the player
                // types.
                playerNickName[position]=p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        button_up.setOnClickListener {
            // Swaps with the row above, so [A, B, C] at position 2 becomes [A, C, B]. The top row
            // does nothing.
            if (position!=0){
                val tempNick=playerNickName[position]
                playerNickName[position]=playerNickName[position-1]
                playerNickName[position-1]=tempNick
                this.notifyDataSetChanged()
            }
        }
        button_down.setOnClickListener {
            // The bottom row has no row below it, so the press is ignored.
            if (position!=playerNickName.size-1){
                val tempNick=playerNickName[position]
                playerNickName[position]=playerNickName[position+1]
                playerNickName[position+1]=tempNick
                // Redraws so both swapped rows show their new names.
                this.notifyDataSetChanged()
            }
        }
        return rowView
    }
}
