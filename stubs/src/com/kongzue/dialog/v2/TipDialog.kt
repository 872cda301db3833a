// Stand-in for the kongzue dialog library's TipDialog (com.kongzue.dialog.v2), which no reachable
// registry serves: shows its text in Android's own AlertDialog and closes it after a while.
package com.kongzue.dialog.v2

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

object TipDialog {
    // howLong 0 is the short showing, anything else the long one; the type is not used here.
    fun show(context: Context, tip: String, howLong: Int, type: Int) {
        val dialog = AlertDialog.Builder(context).setMessage(tip).show()
        Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, if (howLong == 0) 1500L else 3000L)
    }
}
