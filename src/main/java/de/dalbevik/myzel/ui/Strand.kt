package de.dalbevik.myzel.ui

import androidx.compose.ui.graphics.PathMeasure

/** Ein Bogenstrang: Breite, Pfad-Messung, Spurlänge, Zeitfenster und optionaler Tropfen. */
class Strand(
    val width: Float,
    val measure: PathMeasure,
    val length: Float,
    val start: Float,
    val end: Float,
    val tip: Dot?
)
