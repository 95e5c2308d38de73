/*
 * Holds a provider as an Object that JellyBeanBridgeDelegate casts back to
 * AccessibilityNodeProvider.
 */
package unnamed;

// Holds the platform's AccessibilityNodeProvider that the bridge hands back to the view.
public final class NodeProviderWrapper {
    final Object provider;

    public NodeProviderWrapper(final Object provider) {
        this.provider = provider;
    }
}
