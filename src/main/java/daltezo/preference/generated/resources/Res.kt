/*
 * Declares a Res object whose nested string object has no members.
 */
package daltezo.preference.generated.resources

object Res {
    object string {
    }
}
