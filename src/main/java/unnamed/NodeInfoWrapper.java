/*
 * Holds a node info as a plain Object, which callers cast back.
 */
package unnamed;

// Holds the platform's AccessibilityNodeInfo for AccessibilityDelegateCompat.
public final class NodeInfoWrapper {
    final Object info;

    public NodeInfoWrapper(final Object info) {
        this.info = info;
    }
}
