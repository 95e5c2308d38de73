/*
 * Holds the AccessibilityDelegateCompat that a bridge delegate calls back into.
 */
package unnamed;

public class BridgeHolder
{
    AccessibilityDelegateCompat compat;

    BridgeHolder(AccessibilityDelegateCompat compat)
    {
        this.compat = compat;
    }
}
