/*
 * Platform View.AccessibilityDelegate that is installed on a view and forwards each callback into
 * the compat layer. Sending, dispatching, populating and child requests go to the static
 * AccessibilityDelegateCompat methods, which use the shared default delegate and therefore keep
 * the platform's default behaviour. Only the two initialize callbacks reach the
 * AccessibilityDelegateCompat held in bridge, whose instance methods can be overridden.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class BridgeDelegate extends View.AccessibilityDelegate
{
    public BridgeDelegate(BridgeHolder bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public final void sendAccessibilityEvent(View host, int eventType)
    {
        // The default delegate is a separate instance, so forwarding here never loops back into
        // this bridge.
        AccessibilityDelegateCompat.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event)
    {
        AccessibilityDelegateCompat.sendAccessibilityEventUnchecked(
                host, event);
    }
    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event)
    {
        return AccessibilityDelegateCompat
                .dispatchPopulateAccessibilityEvent(host, event);
    }
    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event)
    {
        AccessibilityDelegateCompat
                .onPopulateAccessibilityEvent(host, event);
    }
    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event)
    {
        return AccessibilityDelegateCompat.onRequestSendAccessibilityEvent(
                host, child, event);
    }
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
    {
        bridge.compat.onInitializeAccessibilityEvent(host, event);
    }
    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
        // A new NodeInfoWrapper is created around the platform info on every call.
        bridge.compat.onInitializeAccessibilityNodeInfo(host, new NodeInfoWrapper(info));
    }

    BridgeHolder bridge;
}
