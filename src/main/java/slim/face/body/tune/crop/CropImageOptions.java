/*
 * Holds the crop screen's settings as public fields and carries them across an intent as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step: each field is written
 * and read in the same order, enums as their ordinal or name and booleans as a byte of 1 or 0.
 */
package slim.face.body.tune.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings the crop screen is started with. Defaults: no initial window or rotation (-1),
 * output to a temp file (Uri.EMPTY) as JPEG at quality 90, at the crop's own size.
 */
public class CropImageOptions implements Parcelable {

    public CropImageView.CropGuidelines guidelines = CropImageView.CropGuidelines.ON_TOUCH;
    public boolean fixAspectRatio;
    public Rect initialCropWindowRectangle;
    public int initialRotation = -1;
    public boolean noOutputImage;
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // The ordinal is looked up in values(), so both sides need the same order of
        // CropGuidelines constants; here ON_TOUCH is 0.
        guidelines = CropImageView.CropGuidelines.values()[in.readInt()];
        fixAspectRatio = in.readByte() != 0;
        initialCropWindowRectangle = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        noOutputImage = in.readByte() != 0;
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        // The format travels by name and comes back through valueOf, which throws
        // IllegalArgumentException on a name it does not know.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field, so a new field goes in at the same
        // place in both.
        dest.writeInt(guidelines.ordinal());
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        // The rect is null unless it was set; writeParcelable writes a null marker and
        // readParcelable gives null back.
        dest.writeParcelable(initialCropWindowRectangle, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
