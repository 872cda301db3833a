/*
 * Wraps a (DialogInterface, Int) lambda as a DialogInterface.OnClickListener, passing both
 * arguments through unchanged.
 */
package com.ixmevia.whoisspy

import android.content.DialogInterface

private class TopicActivitySamOnClickListener(private val function: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        function(dialog,which)
    }
}
