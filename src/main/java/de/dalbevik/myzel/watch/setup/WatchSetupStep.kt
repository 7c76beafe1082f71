/*
 * Runs one setup step on the referenced session, then stores the returned session so the next call
 * builds on it.
 */
package de.dalbevik.myzel.watch.setup

import kotlin.jvm.internal.Ref

private suspend fun runStep(
    session: Ref.ObjectRef<WatchSetup.Session?>,
    setup: WatchSetup,
    step: SetupStep,
    code: String
) {
  val current = session.element
  session.element = setup.run(step, current, code)
}
