package de.dalbevik.myzel.link

/**
 * Asks the other side for a [Pong] echoing [stamp].
 */
data class Ping(val stamp: Long) : Message
