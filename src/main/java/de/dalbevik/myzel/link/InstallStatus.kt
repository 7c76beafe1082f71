package de.dalbevik.myzel.link

/**
 * The step an [Install] reports; sent by position, so both sides keep this order.
 */
enum class InstallStatus { CONFIRM, SUCCESS, FAILURE }
