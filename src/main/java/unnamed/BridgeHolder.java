package unnamed;

public final class BridgeHolder
{
    AccessibilityDelegateCompat compat;

    BridgeHolder(AccessibilityDelegateCompat listener)
    {
        compat = listener;
    }
}
