package de.dalbevik.myzel.ui.details

import androidx.compose.ui.graphics.vector.ImageVector
import de.dalbevik.design.components.StatusTone

/** User-facing problem copy: its reasons and a solution, with an optional action. */
class ProblemText(
    val title: String,
    val icon: ImageVector,
    val tone: StatusTone,
    val text: String,
    val reasons: List<String> = emptyList(),
    val solution: String,
    val action: String? = null,
    val onAction: (() -> Unit)? = null,
)
