/*
 * Holds two indices, texture and overlay, that can be copied, compared, reset and passed through a
 * Parcel. writeToParcel and CREATOR must keep the same field order, texture first, or a restored
 * state swaps the two values.
 */
package editor.photo.base.kit.model.state;

import android.os.Parcel;
import android.os.Parcelable;

/** The adjustments chosen in the filter panel: the texture and the light overlay, 0 for none. */
public class EditState implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EditState() {
    }

    /**
     * Needs a non-null other; the new state gets its own copies of both ints, so later changes to
     * other do not reach it.
     */
    public EditState(EditState other) {
        copyFrom(other);
    }

    public void copyFrom(EditState other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    /** True when the two states differ. */
    public boolean compareWith(EditState other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(textureIndex);
        out.writeInt(overlayIndex);
    }

    /**
     * Reads the two ints in the order writeToParcel wrote them.
     */
    public static final Creator<EditState> CREATOR = new Creator<EditState>() {
        @Override
        public EditState createFromParcel(Parcel in) {
            EditState state = new EditState();
            state.textureIndex = in.readInt();
            state.overlayIndex = in.readInt();
            return state;
        }

        @Override
        public EditState[] newArray(int size) {
            return new EditState[size];
        }
    };
}
