// Stand-in for the kongzue dialog library's InputDialog (com.kongzue.dialog.v2), which no
// reachable registry serves: Android's own AlertDialog with a text field; its OK button hands the
// typed text to the listener, which closes the dialog itself.
package com.kongzue.dialog.v2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener

object InputDialog {
    fun show(
        context: Context, title: String, message: String?,
        okButton: String, onOkButtonClickListener: InputDialogOkButtonClickListener,
        cancelButton: String, onCancelButtonClickListener: DialogInterface.OnClickListener?
    ) {
        val input = EditText(context)
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(okButton, null)
            .setNegativeButton(cancelButton, onCancelButtonClickListener)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            onOkButtonClickListener.onClick(dialog, input.text.toString())
        }
    }
}
