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

    public NodeProviderWrapper getAccessibilityNodeProvider2(Object delegate, View host)
    {
        return null;
    }

    public void sendAccessibilityEvent2(Object delegate, View host, int eventType)
    {
    }

    public void sendAccessibilityEventUnchecked2(Object delegate, View host, AccessibilityEvent event)
    {
    }

    public boolean dispatchPopulateAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event)
    {
        return false;
    }

    public void onPopulateAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event)
    {
    }

    public boolean onRequestSendAccessibilityEvent2(Object delegate, ViewGroup host, View child, AccessibilityEvent event)
    {
        return true;
    }

    public void onInitializeAccessibilityEvent2(Object delegate, View host, AccessibilityEvent event)
    {
    }

    public void onInitializeAccessibilityNodeInfo2(Object delegate, View host, NodeInfoWrapper info)
    {
    }

    public boolean performAccessibilityAction2(Object delegate, View host, int action, Bundle args) {
        return false;
    }
}
