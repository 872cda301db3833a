/*
 * Drives the custom riddle bank screen, which setUp opens by tapping the main screen's topic
 * switch. It checks the pairs in customRiddle, the listed rows, the pairs stored in the database
 * under Update and nowTime, and the switch state the screen's result leaves.
 */
package com.ixmevia.whoisspy

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_topic.*
import kotlinx.android.synthetic.main.custom_riddle_list.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TopicTest {
    private lateinit var main: MainActivity
    private lateinit var topic: TopicActivity

    @Before
    fun setUp() {
        resetGlobals()
        main = launchMain()
        tap(main.sw_topic)
        topic = open(main)
    }

    private fun add(riddle1: String, riddle2: String) {
        topic.et_riddle1.setText(riddle1)
        topic.et_riddle2.setText(riddle2)
        tap(topic.bt_addriddle)
    }

    /**
     * Reads the children stored under Update/nowTime, or an empty list when there are none.
     */
    private fun updates() = (readOnline("Update/$nowTime") as Map<*, *>?)?.values?.toList() ?: listOf()

    @Test
    fun addedPairIsListedStoredOnlineAndKeepsTheSwitchOn() {
        val before = updates().size
        add("咖啡", "奶茶")
        assertEquals(listOf(listOf("咖啡", "奶茶")), customRiddle)
        assertEquals("奶茶", row(topic.topic_list, 0).lv_riddle2.text)
        // An added pair is listed, kept in customRiddle and stored online under the keys riddle1
        // and riddle2.
        assertEquals(before + 1, updates().size)
        assertEquals(mapOf("riddle1" to "咖啡", "riddle2" to "奶茶"), updates().last())
        tap(topic.bt_complete)
        returnResult(main, topic)
        assertTrue(main.sw_topic.isChecked)
    }

    @Test
    fun emptyOrSameWordsShowATipAndAddNothing() {
        val before = updates().size
        add("", "奶茶")
        assertEquals("題目不可以空白喔!", dialogText())
        add("咖啡", "咖啡")
        assertEquals("題目不可以一樣喔!", dialogText())
        assertTrue(customRiddle.isEmpty())
        // A blank word or two equal words only show a tip, so neither the bank nor the database
        // changes.
        assertEquals(before, updates().size)
    }

    @Test
    fun deleteRemovesTheRowAndClearAsksThenEmpties() {
        add("咖啡", "奶茶")
        add("貓", "狗")
        // Deleting the first row leaves only the second pair. Clearing asks first, then empties
        // both the bank and the list.
        tap(row(topic.topic_list, 0).bt_delete)
        assertEquals(listOf(listOf("貓", "狗")), customRiddle)
        assertEquals(1, topic.topic_list.adapter.count)
        tap(topic.bt_clear)
        press()
        assertTrue(customRiddle.isEmpty())
        assertEquals(0, topic.topic_list.childCount)
    }

    @Test
    fun completingAnEmptyBankTurnsTheSwitchOff() {
        tap(topic.bt_complete)
        // Completing an empty bank shows a toast, and its result turns the switch off.
        assertEquals("題庫無內容", ShadowToast.getTextOfLatestToast())
        returnResult(main, topic)
        assertFalse(main.sw_topic.isChecked)
    }
}
