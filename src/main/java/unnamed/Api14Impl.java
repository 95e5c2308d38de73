/*
 * Implements the compat operations for API 14 and up. Each one casts the opaque delegate, made by
 * newDelegate, to View.AccessibilityDelegate and calls the matching platform method. Node provider
 * lookup and accessibility actions are not overridden here, so on API 14 and 15 they keep
 * BaseImpl's null and false results.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class Api14Impl extends BaseImpl
{
    @Override
    public final Object newDelegate()
    {
        return new View.AccessibilityDelegate();
    }

    @Override
    public Object newBridge(AccessibilityDelegateCompat compat)
    {
        // The holder keeps the compat instance, so the installed platform delegate can call back
        // into that instance's overridable methods.
        return new BridgeDelegate(new BridgeHolder(compat));
    }

    @Override
    public final void sendAccessibilityEvent(
            Object delegate, View host, int eventType)
    {
        ((View.AccessibilityDelegate)delegate).sendAccessibilityEvent(
                host, eventType);
    }

    @Override
    public final void sendAccessibilityEventUnchecked(
            Object delegate, View host, AccessibilityEvent event)
    {
        ((View.AccessibilityDelegate)delegate).sendAccessibilityEventUnchecked(
                host, event);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(
            Object delegate, View host, AccessibilityEvent event)
    {
        return ((View.AccessibilityDelegate)delegate).dispatchPopulateAccessibilityEvent(
                host, event);
    }

    @Override
    public final void onPopulateAccessibilityEvent(
            Object delegate, View host, AccessibilityEvent event)
    {
        ((View.AccessibilityDelegate)delegate).onPopulateAccessibilityEvent(
                host, event);
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(
            Object delegate, ViewGroup host, View child, AccessibilityEvent event)
    {
        return ((View.AccessibilityDelegate)delegate).onRequestSendAccessibilityEvent(
                host, child, event);
    }

    @Override
    public final void onInitializeAccessibilityEvent(
            Object delegate, View host, AccessibilityEvent event)
    {
        ((View.AccessibilityDelegate)delegate).onInitializeAccessibilityEvent(
                host, event);
    }

    /**
     * NodeInfoWrapper.info is cast back to the platform AccessibilityNodeInfo. A wrapper holding
     * any other type would throw ClassCastException here.
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(
            Object delegate, View host, NodeInfoWrapper info)
    {
        ((View.AccessibilityDelegate)delegate).onInitializeAccessibilityNodeInfo(
                host, (AccessibilityNodeInfo)info.info);
    }
}
