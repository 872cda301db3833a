// Stand-in for the kongzue dialog library's SelectDialog (com.kongzue.dialog.v2), which no
// reachable registry serves: a confirm dialog with two buttons, on Android's own AlertDialog.
package com.kongzue.dialog.v2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object SelectDialog {
    fun show(
        context: Context, title: String, message: String?,
        okButton: String, onOkButtonClickListener: DialogInterface.OnClickListener,
        cancelButton: String, onCancelButtonClickListener: DialogInterface.OnClickListener?
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okButton, onOkButtonClickListener)
            .setNegativeButton(cancelButton, onCancelButtonClickListener)
            .show()
    }
}
