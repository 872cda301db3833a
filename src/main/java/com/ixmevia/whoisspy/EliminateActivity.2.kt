package com.ixmevia.whoisspy

/**
 * Game-result markers; the two values must stay distinct from each other.
 */
val GAME_RESULT_CIVILIAN_WIN = 123
val GAME_RESULT_SPY_WIN = 456
