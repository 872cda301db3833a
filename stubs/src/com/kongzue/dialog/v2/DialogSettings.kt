// Stand-in for the kongzue dialog library's settings (com.kongzue.dialog.v2), which no reachable
// registry serves: it holds what MainActivity sets.
package com.kongzue.dialog.v2

object DialogSettings {
    class TextInfo(var fontColor: Int = 0)

    var style = 0
    var dialog_theme = 0
    val dialogTitleTextInfo = TextInfo()
    val dialogContentTextInfo = TextInfo()
}
