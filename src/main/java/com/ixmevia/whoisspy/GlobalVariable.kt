/*
 * Top-level mutable settings and game state shared by every screen without passing them around.
 * GameActivity reads the counts and flags from here and replaces game and playerList at each new
 * deal.
 */
package com.ixmevia.whoisspy

import java.text.SimpleDateFormat
import java.util.Date

var riddleURL = "https://riddle-store.example/Riddle.json"
var currentRiddleIndex = ""
var nickNameString = ""
var playerCount = 5
var spyCount = 1
val version = "1.0"
var whiteBord = 0
var gameRound = 2
var isUseNickName = false   //是否使用暱稱
var isUseCustomRiddle = false   //是否使用自訂謎題
var isUseRemind = false   //是否提示玩家身份
var haveChecked = true
var playerList = mutableListOf<Player>()
var playerNickName = mutableListOf("玩家1", "玩家2", "玩家3", "玩家4", "玩家5")
var playedList = mutableListOf<Int>()
var playedCustomRiddleList = mutableListOf<Int>()
var globalriddle = mutableListOf<String>()
var customRiddle = mutableListOf<List<String>>()
var localRiddle : MutableList<List<String>> = mutableListOf()
var game = Game()
/**
 * Formatted once when these top-level properties are first initialized, then never refreshed.
 */
val nowTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
