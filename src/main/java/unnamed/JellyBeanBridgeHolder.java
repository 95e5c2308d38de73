/*
 * Bridge holder for the API 16 delegate, built around an AccessibilityDelegateCompat.
 */
package unnamed;

// The API 16 form of BridgeHolder.
final class JellyBeanBridgeHolder extends BridgeHolder {
    JellyBeanBridgeHolder(final AccessibilityDelegateCompat compat) {
        super(compat);
    }
}
