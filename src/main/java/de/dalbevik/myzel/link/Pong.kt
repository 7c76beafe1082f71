package de.dalbevik.myzel.link

/**
 * Message holding one stamp; equal messages have equal stamps.
 */
data class Pong(val stamp: Long) : Message
