package de.dalbevik.myzel.watch.setup

/** The steps of the setup, declared in the order they run. */
enum class SetupStep { PAIR, CONNECT, INSTALL, PERMISSIONS, KEY, START, BLUETOOTH, TEST, WIFI_OFF }
