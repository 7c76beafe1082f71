package de.dalbevik.myzel.link

/** Leaves out the manufacturer when the model already starts with it. */
fun deviceName(manufacturer: String, model: String): String =
    if (model.startsWith(manufacturer, ignoreCase = true)) model.trim()
    else "$manufacturer $model".trim()
