/*
 * Parcelable base that carries a parent state, using EMPTY_STATE as a non-null marker for "none".
 * Reading null from a Parcel yields EMPTY_STATE, while passing EMPTY_STATE to the public
 * constructor stores null. As a result writeToParcel writes null, and reading that back yields the
 * marker again.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable
{
    public int describeContents()
    {
        return 0;
    }

    protected SavedState(Parcel in, ClassLoader loader)
    {
        Parcelable superState = in.readParcelable(loader);
        this.superState = superState != null ? superState : EMPTY_STATE;
    }
    protected SavedState(Parcelable superState)
    {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState != EMPTY_STATE ? superState : null;
    }
    SavedState()
    {
        superState = null;
    }
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeParcelable(superState, flags);
    }

    final Parcelable superState;
    public static final SavedState EMPTY_STATE = new EmptyState();

    static {
        CreatorCompat.newCreator(new CreatorCompat());
    }
}
