/*
 * Declares an empty abstract class that has no members or behaviour.
 */
package de.dalbevik.myzel.install

abstract class InstalledLabelCompanionExternalSyntheticApiModelOutline2
