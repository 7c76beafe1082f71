/*
 * Bundles a diagnosis input with an optional problem and its list of result rows.
 */
package de.dalbevik.myzel.diagnose

data class UpdateDiagnosis(val input: DiagnosisInput, val problem: UpdateProblem?, val rows: List<DiagnosisRow>)
