/*
 * Runs one animation pass for owner as a suspend function. It converts product into the start
 * velocity, sets the target from policy, marks the owner running, and then animates a snapshot of
 * the owner's state. Each frame goes through owner.applyFrame, which may report a bound. The
 * result carries the end state and BoundReached or Finished, and owner.finish runs on both normal
 * end and cancellation.
 */
package unnamed

import kotlinx.coroutines.CancellationException

/**
 * Ein Animationslauf: setzt Start-Geschwindigkeit und Ziel, animiert einen Schnappschuss des Zustands
 * und meldet, ob dabei eine Grenze erreicht wurde.
 */
internal class TransferLambda(
    val owner: AnimatedValue,
    val product: Any?,
    val policy: Motion,
    val timeoutMillis: Long,
    val timeoutMessage: ((AnimatedValue) -> Unit)?,
) : suspend () -> TaggedValue {
    override suspend fun invoke(): TaggedValue {
        try {
            owner.state.velocity = owner.converter.toVector(product) as ValueVector
            owner.target.value = policy.target
            owner.running.value = true
            // The snapshot is taken after the velocity was set, so it starts from the new
            // velocity.
            val current = owner.state
            // Long.MIN_VALUE: der Lauf ist noch nicht beendet
            val endState = MotionState(
                current.converter,
                current.valueState.value,
                copyVector(current.velocity),
                current.lastFrameNanos,
                Long.MIN_VALUE,
                current.running,
            )
            // Set from the applyFrame callback. A single bound hit anywhere in the run makes the
            // reason BoundReached.
            var boundReached = false
            endState.animate(policy, timeoutMillis) { frame ->
                owner.applyFrame(frame, endState, timeoutMessage) { boundReached = true }
            }
            val reason = if (boundReached) EndReason.BoundReached else EndReason.Finished
            owner.finish()
            return TaggedValue(1, endState, reason)
        } catch (e: CancellationException) {
            // Cancellation also finishes the owner before it propagates, so both exits leave the
            // owner in the same finished state.
            owner.finish()
            throw e
        }
    }
}
