package de.dalbevik.design.components

/** Where the thumb sits, as fractions of the whole track. */
class ScrollbarSpan(val progress: Float, val visible: Float)
