/*
 * Holds one round's players, riddle and stage, and applies the rules to them. setRole randomly
 * marks spyCount players as role 1, plus one role 2 player when whiteBord is non-zero. killPlayer
 * marks a player dead, and isWin and getAliveSpyCount check whether any role 1 or role 2 player is
 * still alive.
 */
package com.ixmevia.whoisspy

import kotlin.random.Random

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class Game(
    var playerList: List<Player>,
    val riddle: List<String>,
    var gameStage: Int
) : AnkoLogger {
    constructor() : this(ArrayList<Player>(), ArrayList(), 0)

    //role: 1.臥底 2.白板
    fun killPlayer(index: Int): Int {
        // Returns the eliminated player's role, which must be non-null.
        playerList[index].isAlive = false
        return playerList[index].role!!
    }

    /**
     * True once no role 1 or role 2 player is alive, which includes an empty list.
     */
    fun isWin(): Boolean {
        for (player in playerList) {
            if (player.role == 1 || player.role == 2) {
                if (player.isAlive!!) return false
            }
        }
        return true
    }

    fun getAliveSpyCount(): Int {
        var count = 0
        for (player in playerList) {
            if (player.role == 1 || player.role == 2) {
                if (player.isAlive!!) count++
            }
        }
        return count
    }

    fun setRole() {
        val spy = spyCount
        val spyIndex = ArrayList<Int>()
        val white = whiteBord
        if (white == 0) {
            // Indices are drawn until enough distinct ones are collected, and repeats are
            // discarded; for example, with 6 players, spyCount 2 and whiteBord non-zero, three
            // distinct indices are picked and the first becomes role 2.
            while (spyIndex.size < spy) {
                val index = Random.nextInt(playerList.size)
                if (!spyIndex.contains(index)) spyIndex.add(index)
            }
            spyIndex.forEach { playerList[it].role = 1 }
        } else {
            // the first picked player becomes the white board, the rest spies
            while (spyIndex.size < spy + 1) {
                val index = Random.nextInt(playerList.size)
                if (!spyIndex.contains(index)) spyIndex.add(index)
            }
            for (i in 0 until spyIndex.size) {
                if (i == 0) playerList[spyIndex[i]].role = 2
                else playerList[spyIndex[i]].role = 1

            }
        }
        info(playerList)
    }
}
