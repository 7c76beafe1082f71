/*
 * Stand-in for haze's utility module (dev.chrisbanes.haze:haze-utils, a dependency of haze core
 * that is not served): the members haze core calls at run time, a bit set of flags and the
 * context lookup of a modifier node.
 */
@file:JvmName("PlatformContextKt")

package dev.chrisbanes.haze

import android.content.Context
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalContext

/** A set of bit flags. */
@JvmInline
value class Bitmask(val value: Int = 0) {
    operator fun plus(flag: Int): Bitmask = Bitmask(value or flag)
    operator fun contains(flag: Int): Boolean = value and flag != 0
    fun any(flags: Int): Boolean = value and flags != 0
}

fun CompositionLocalConsumerModifierNode.requirePlatformContext(): Context = currentValueOf(LocalContext)
