/*
 * A sealed set of progress states, where Unknown is the only declared case.
 */
package de.dalbevik.design.components

sealed interface SurfaceProgress {
    data object Unknown : SurfaceProgress

}
