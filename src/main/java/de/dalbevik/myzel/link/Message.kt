/*
 * Sealed marker type; only this package and module may implement it.
 */
package de.dalbevik.myzel.link

sealed interface Message
