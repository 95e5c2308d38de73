/*
 * Concrete SavedState built with no super state; it serves as SavedState.EMPTY_STATE.
 */
package unnamed;

final class EmptyState extends SavedState {
}
