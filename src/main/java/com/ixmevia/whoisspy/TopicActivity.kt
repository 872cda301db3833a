/*
 * Lets the player build a custom list of word pairs. Two text fields add a pair to customRiddle,
 * each row of the list shows one pair with its own delete button, and a clear button empties the
 * list after a confirmation dialog. The activity's buttons and the nested adapter all change that
 * same list and then call notifyDataSetChanged, so the ListView follows every change. Each added
 * pair is also written under the Firebase Update node. The complete button closes the screen and
 * sets RESULT_OK only when at least one pair exists.
 */
package com.ixmevia.whoisspy

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.kongzue.dialog.v2.SelectDialog
import com.kongzue.dialog.v2.TipDialog
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class TopicActivity : AppCompatActivity(),AnkoLogger {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        // The adapter is backed by customRiddle itself, so edits made here appear once
        // notifyDataSetChanged is called.
        val adapter = TopicListAdapter(this, customRiddle)
        val topicList = findViewById<ListView>(R.id.topic_list)
        topicList.adapter = adapter
        findViewById<Button>(R.id.bt_clear).setOnClickListener {
            // Only the confirm button clears the list; the cancel button has a null listener, so
            // it just dismisses the dialog.
            SelectDialog.show(this@TopicActivity,"警告","真的要清空所有題目嗎?","幫我清空",DialogInterface.OnClickListener{ _, _ ->
                customRiddle.clear()
                adapter.notifyDataSetChanged()
            },"不要好了",null)
        }
        findViewById<Button>(R.id.bt_addriddle).setOnClickListener {
            val riddle1 = findViewById<EditText>(R.id.et_riddle1).text.toString()
            val riddle2 = findViewById<EditText>(R.id.et_riddle2).text.toString()
            // Both fields must be non-empty and different from each other; for example "cat"/"cat"
            // shows a tip and adds nothing.
            if (riddle1 != "" && riddle2 != ""){
                if (riddle1 == riddle2){
                    TipDialog.show(this@TopicActivity,"題目不可以一樣喔!",0,0)
                }
                else{
                    // Every entry added is a two-element list, which getView relies on when it
                    // reads indices 0 and 1.
                    customRiddle.add(listOf(riddle1,riddle2))
                    info(customRiddle)
                    findViewById<EditText>(R.id.et_riddle2).setText("")
                    findViewById<EditText>(R.id.et_riddle1).setText("")
                    adapter.notifyDataSetChanged()
                    // The pair is written only from onDataChange, once the one-time read of Update
                    // completes; push() gives each pair its own generated key under the nowTime
                    // child.
                    FirebaseDatabase.getInstance().getReference("Update").addListenerForSingleValueEvent(object:ValueEventListener{
                        override fun onCancelled(error: DatabaseError) {
                            TODO("not implemented")
                        }

                        override fun onDataChange(snapshot: DataSnapshot) {
                            FirebaseDatabase.getInstance().getReference("Update").child(nowTime).push().setValue(mapOf("riddle1" to riddle1,"riddle2" to riddle2))
                        }
                    })
                }
            }
            else{
                TipDialog.show(this@TopicActivity,"題目不可以空白喔!",0,0)
            }
        }
        findViewById<Button>(R.id.bt_complete).setOnClickListener {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            if (customRiddle.isEmpty()){
                Toast.makeText(this,"題庫無內容",Toast.LENGTH_SHORT).show()
                finish()
            }
            else{
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
    /**
     * Row adapter over the same list the activity edits; it also removes entries itself when a
     * row's delete button is pressed.
     */
    class TopicListAdapter(private val context: Activity,
                           private val customRiddle: MutableList<List<String>>) : ArrayAdapter<List<String>>(context, R.layout.custom_riddle_list, customRiddle),AnkoLogger{

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // A new row is inflated on each call and filled from the pair at position.
            val rowView = context.layoutInflater.inflate(R.layout.custom_riddle_list, null, true)
            val topicView1 = rowView.findViewById<TextView>(R.id.lv_riddle1)
            val topicView2 = rowView.findViewById<TextView>(R.id.lv_riddle2)
            val delButton = rowView.findViewById<Button>(R.id.bt_delete)
            topicView1.text = customRiddle[position][0]
            topicView2.text = customRiddle[position][1]
            // The handler captures this row's position; after removal, notifyDataSetChanged
            // rebuilds the rows, so later pairs move up by one index.
            delButton.setOnClickListener {
                customRiddle.removeAt(position)
                info(customRiddle)
                notifyDataSetChanged()
            }
            return rowView
        }
    }
}
