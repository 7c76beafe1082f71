package de.dalbevik.myzel.link

/**
 * What an [Offer] carries; sent by position (0: a test transfer, 1: an APK to install).
 */
enum class OfferKind { TEST, APK }
