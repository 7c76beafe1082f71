/*
 * Lists why a build can't run here; each case carries the failing value, such as the SDK bound,
 * the ABI list or a missing feature name.
 */
package de.dalbevik.myzel.diagnose

/** Why a build can't run on this device. */
sealed interface Incompatibility {
  data class Abi(val abis: List<String>) : Incompatibility
  data class AndroidTooOld(val minSdk: Int) : Incompatibility
  data class AndroidTooNew(val maxSdk: Int) : Incompatibility

  /** Targets API [targetSdk], below the [required] level. */
  data class TargetTooOld(val targetSdk: Int, val required: Int) : Incompatibility

  data class Feature(val feature: String) : Incompatibility

  /** Not installable for a reason Myzel couldn't determine. */
  data object Other : Incompatibility
}
