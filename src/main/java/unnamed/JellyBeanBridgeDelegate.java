/*
 * A platform accessibility delegate that passes the two API 16 calls to the
 * AccessibilityDelegateCompat held by its bridge.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

// The API 16 form of BridgeDelegate: it also forwards the two calls that API 16 added.
final class JellyBeanBridgeDelegate extends BridgeDelegate {
    JellyBeanBridgeDelegate(final JellyBeanBridgeHolder holder) {
        super(holder);
    }

    @Override
    public final AccessibilityNodeProvider getAccessibilityNodeProvider(final View host) {
        // A null wrapper yields a null provider, which leaves the view with its default node
        // handling. Otherwise the wrapped object is cast back to the platform provider type.
        final NodeProviderWrapper wrapper = AccessibilityDelegateCompat.getAccessibilityNodeProvider(host);
        return wrapper != null ? (AccessibilityNodeProvider)wrapper.provider : null;
    }

    @Override
    public final boolean performAccessibilityAction(final View host, final int action, final Bundle args) {
        return bridge.compat.performAccessibilityAction(host, action, args);
    }
}
