/*
 * Pairs a shell command's exit code with its captured output text.
 */
package de.dalbevik.myzel.install

data class ShellOutput(
    val exitCode: Int,
    val output: String
)
