/*
 * Pairs header text with a status tone and an optional detail string.
 */
package de.dalbevik.myzel.ui.nav

import de.dalbevik.design.components.StatusTone

data class BoardHeader(val text: String, val tone: StatusTone, val detail: String?)
