package unnamed;

public class BridgeHolder
{
    AccessibilityDelegateCompat compat;

    BridgeHolder(AccessibilityDelegateCompat listener)
    {
        compat = listener;
    }
}
