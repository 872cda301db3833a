package com.ixmevia.whoisspy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import riddlestore.RiddleStore
import java.time.Duration

// Drives the app as the system would: the launcher from the manifest, started screens, results, taps.

val app get() = RuntimeEnvironment.getApplication()

/** The globals live as long as the process; each test starts the app anew, as a new process would. */
fun resetGlobals() {
    riddleURL = RiddleStore.url
    currentRiddleIndex = ""
    nickNameString = ""
    playerCount = 5
    spyCount = 1
    whiteBord = 0
    gameRound = 2
    isUseNickName = false
    isUseCustomRiddle = false
    isUseRemind = false
    haveChecked = true
    playerList = mutableListOf()
    playerNickName = mutableListOf("玩家1", "玩家2", "玩家3", "玩家4", "玩家5")
    playedList = mutableListOf()
    playedCustomRiddleList = mutableListOf()
    globalriddle = mutableListOf()
    customRiddle = mutableListOf()
    localRiddle = mutableListOf()
    game = Game()
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

/** Starts the launcher activity the manifest declares and lets its download and splash run. */
fun launch(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(launcher, intent).setup().get()
    // The download runs on its own thread, which then schedules the move to the main screen.
    val looper = shadowOf(Looper.getMainLooper())
    repeat(300) { if (localRiddle.isEmpty() || looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(10) }
    idle(2000)
    return activity
}

/** Launches the app and opens the main screen it moves to. */
fun launchMain(): MainActivity = open(launch())

/** Opens the screen that [from] started last, as the system would. */
inline fun <reified T : Activity> open(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Hands the finished [child]'s result to [parent], as the system does. */
fun returnResult(parent: Activity, child: Activity) {
    assertEquals(true, child.isFinishing)
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    idle()
}

fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

fun dialogText() = shadowOf(dialog()).message.toString()

/** Presses a button of the dialog on screen. */
fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
    dialog().getButton(which).performClick()
    idle()
}

fun tap(view: View) {
    view.performClick()
    idle()
}

/** Two quick taps; the pause before keeps them from joining an earlier tap. */
fun doubleTap(view: View) {
    idle(1000)
    view.performClick()
    view.performClick()
    idle()
}

fun pressBack(activity: Activity) {
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    idle()
}

/** The row the list shows at [position]. */
fun row(list: ListView, position: Int): View {
    list.setSelection(position)
    idle()
    return list.getChildAt(position - list.firstVisiblePosition)
}

/** What the online database holds under [path], read as the app would. */
fun readOnline(path: String): Any? {
    var value: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    return value
}
