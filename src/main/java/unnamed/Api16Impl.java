/*
 * Adds the API 16 features on top of Api14Impl: a JellyBeanBridgeDelegate bridge, node providers
 * and accessibility actions, each reached through the platform delegate.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

final class Api16Impl extends Api14Impl
{
    @Override
    public final Object newBridge(AccessibilityDelegateCompat compat)
    {
        return new JellyBeanBridgeDelegate(new JellyBeanBridgeHolder(compat));
    }

    @Override
    public final NodeProviderWrapper getAccessibilityNodeProvider(
            Object delegate, View host)
    {
        AccessibilityNodeProvider provider =
                ((View.AccessibilityDelegate)delegate).getAccessibilityNodeProvider(
                        host);
        // A null platform provider stays null instead of being wrapped, so callers must test the
        // result for null.
        return provider != null ? new NodeProviderWrapper(provider) : null;
    }

    @Override
    public final boolean performAccessibilityAction(
            Object delegate, View host, int action, Bundle args) {
        return ((View.AccessibilityDelegate)delegate).performAccessibilityAction(host, action, args);
    }
}
