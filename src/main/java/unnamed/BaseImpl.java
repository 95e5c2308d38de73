/*
 * Fallback used when the platform has no View.AccessibilityDelegate. Every method ignores its
 * arguments, so no delegate, bridge or provider is ever made and events are simply dropped.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class BaseImpl
{
    public Object newBridge(AccessibilityDelegateCompat compat)
    {
        return null;
    }

    public Object newDelegate()
    {
        return null;
    }

    public NodeProviderWrapper getAccessibilityNodeProvider(Object delegate, View host)
    {
        return null;
    }

    public void sendAccessibilityEvent(Object delegate, View host, int eventType)
    {
    }

    public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event)
    {
    }

    public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event)
    {
        return false;
    }

    public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event)
    {
    }

    /**
     * Returns true, so a parent asked to pass on a child's event allows it. The other boolean
     * hooks return false, reporting that nothing was handled.
     */
    public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event)
    {
        return true;
    }

    public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event)
    {
    }

    public void onInitializeAccessibilityNodeInfo(Object delegate, View host, NodeInfoWrapper info)
    {
    }

    public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
        return false;
    }
}
