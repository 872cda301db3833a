// Stand-in for the kongzue dialog library's input listener (com.kongzue.dialog.listener), which no
// reachable registry serves.
package com.kongzue.dialog.listener

import android.app.Dialog

interface InputDialogOkButtonClickListener {
    fun onClick(dialog: Dialog, inputText: String?)
}
