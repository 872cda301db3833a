/*
 * Holds a player's nickname, a role code and an alive flag.
 */
package com.ixmevia.whoisspy

data class Player(val nickName: String, var role: Int?, var isAlive: Boolean?) {
    constructor(nickName: String) : this(nickName, 0, true)
}
