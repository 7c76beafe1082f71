package de.dalbevik.design.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A status pill rendered on a card (icon + text + semantic tone).
 */
data class CardStatus(
    val text: String,
    val icon: ImageVector,
    val tone: StatusTone,
    val detail: String? = null,
    /** 0..1, or null without progress. */
    val progress: Float? = null,
)

/** Semantic colouring of a status. */
enum class StatusTone { POSITIVE, ACCENT, NEUTRAL, ERROR }
