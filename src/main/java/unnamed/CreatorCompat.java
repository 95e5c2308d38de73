/*
 * Rebuilds a SavedState from a parcel by reading past the nested parcelable and then returning the
 * shared EMPTY_STATE, so nothing that was written is restored. newCreator hands back the same
 * object as the platform creator type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable creator of SavedState: a parcelled state comes back as the empty state.
final class CreatorCompat implements Parcelable.ClassLoaderCreator<SavedState> {
    static Parcelable.Creator<SavedState> newCreator(final CreatorCompat callbacks) {
        return callbacks;
    }

    @Override
    public final SavedState createFromParcel(final Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    public final SavedState createFromParcel(final Parcel in, final ClassLoader loader) {
        // The nested value is still read so that the parcel moves past it, even though the result
        // is dropped.
        in.readParcelable(loader);
        return SavedState.EMPTY_STATE;
    }

    @Override
    public final SavedState[] newArray(final int size) {
        return new SavedState[size];
    }
}
