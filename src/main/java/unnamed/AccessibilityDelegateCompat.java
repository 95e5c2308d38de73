/*
 * Forwards accessibility callbacks to a platform View.AccessibilityDelegate that is chosen by API
 * level when the class loads. The static methods always act through the shared DEFAULT_DELEGATE,
 * so they give the platform's default behaviour for a host. Each instance instead owns a bridge
 * object, built by IMPL, which can be installed on a view and routes callbacks back to this
 * instance. Below API 14, IMPL is a BaseImpl whose methods do nothing or return fixed defaults.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateCompat
{
    public static NodeProviderWrapper getAccessibilityNodeProvider(View host)
    {
        return IMPL.getAccessibilityNodeProvider(DEFAULT_DELEGATE, host);
    }

    public static void sendAccessibilityEvent(View host, int eventType)
    {
        IMPL.sendAccessibilityEvent(DEFAULT_DELEGATE,
                host, eventType);
    }

    public static void sendAccessibilityEventUnchecked(View host,
                                                       AccessibilityEvent event)
    {
        IMPL.sendAccessibilityEventUnchecked(DEFAULT_DELEGATE,
                host, event);
    }

    public static boolean dispatchPopulateAccessibilityEvent(View host,
                                                             AccessibilityEvent event)
    {
        return IMPL.dispatchPopulateAccessibilityEvent(DEFAULT_DELEGATE,
                host, event);
    }

    public static boolean onRequestSendAccessibilityEvent(ViewGroup host,
                                                          View child, AccessibilityEvent event)
    {
        return IMPL.onRequestSendAccessibilityEvent(DEFAULT_DELEGATE,
                host, child, event);
    }

    public static void onPopulateAccessibilityEvent(View host, AccessibilityEvent event)
    {
        IMPL.onPopulateAccessibilityEvent(DEFAULT_DELEGATE,
                host, event);
    }

    /**
     * Can be overridden per instance. BridgeDelegate calls it with the platform node info wrapped,
     * and by default it passes the info on to the shared default delegate.
     */
    public void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        IMPL.onInitializeAccessibilityNodeInfo(DEFAULT_DELEGATE,
                host, info);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return IMPL.performAccessibilityAction(DEFAULT_DELEGATE,
                host, action, args);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onInitializeAccessibilityEvent(DEFAULT_DELEGATE,
                host, event);
    }

    /**
     * bridge is null below API 14, because BaseImpl.newBridge returns null.
     */
    public AccessibilityDelegateCompat()
    {
        bridge = IMPL.newBridge(this);
    }

    static {
        BaseImpl baseimpl;
        // The checks run newest first, so a device on API 16 or later gets Api16Impl rather than
        // Api14Impl. DEFAULT_DELEGATE is null when BaseImpl is chosen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            baseimpl = new Api16Impl();
        else
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            baseimpl = new Api14Impl();
        else
            baseimpl = new BaseImpl();
        IMPL = baseimpl;
        DEFAULT_DELEGATE = baseimpl.newDelegate();
    }

    private static final Object DEFAULT_DELEGATE;
    private static BaseImpl IMPL;
    final Object bridge;
}
