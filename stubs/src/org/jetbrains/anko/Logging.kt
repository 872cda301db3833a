// Stand-in for Anko's logging and doAsync (org.jetbrains.anko), which no reachable registry
// serves: only the members this app calls, on android.util.Log and a background thread.
package org.jetbrains.anko

import android.util.Log
import kotlin.concurrent.thread

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    Log.i(loggerTag, message.toString())
}

// The message is built only when INFO logging is enabled for the tag.
fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message().toString())
}

fun <T> T.doAsync(task: () -> Unit) {
    thread(isDaemon = true) { task() }
}
