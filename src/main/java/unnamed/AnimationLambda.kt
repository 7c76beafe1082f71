/*
 * Suspend callback that ignores its argument and animates scope with the curve value toward a
 * target that mode picks from binding.
 */
package unnamed

/** Animiert [scope] mit der Kurve aus [product] zu einem Zielwert aus [binding]; [mode] wählt das Ziel. */
internal class AnimationLambda(
    private val scope: AnimatedValue,
    private val binding: Span,
    private val product: CurveState,
    private val mode: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(p0: Any?) {
        // Mode 0 targets binding.rest. Any other mode targets the span end, for example start 10
        // and length 5 give 15.
        when (mode) {
            0 -> scope.animateTo(binding.rest, product.value)
            else -> scope.animateTo(binding.start + binding.length, product.value)
        }
    }
}
