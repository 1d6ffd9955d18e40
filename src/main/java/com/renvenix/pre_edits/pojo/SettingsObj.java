/*
 * Holds banner texts, alignments and opacities, the logo opacity, an image URI and the noPreEdts
 * flag, and carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order and types. CREATOR is what Android uses to rebuild an
 * instance through that constructor. Alignments travel as enum ordinals, with -1 standing for
 * null.
 */
package com.renvenix.pre_edits.pojo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvenix.pre_edits.Settings;

public class SettingsObj implements Parcelable {

    String topBannerText;
    String bottomBannerText;
    boolean noPreEdts;
    float logoOpacity;
    float bannerOpacity;
    Settings.TextAlignment topBannerAlignment;
    Settings.TextAlignment bottomBannerAlignment;
    Uri imageUri;

    public String getTopBannerText() {
        return topBannerText;
    }

    public void setTopBannerText(String topBannerText) {
        this.topBannerText = topBannerText;
    }

    public String getBottomBannerText() {
        return bottomBannerText;
    }

    public void setBottomBannerText(String bottomBannerText) {
        this.bottomBannerText = bottomBannerText;
    }

    public boolean isNoPreEdts() {
        return noPreEdts;
    }

    public void setNoPreEdts(boolean noPreEdts) {
        this.noPreEdts = noPreEdts;
    }

    public float getLogoOpacity() {
        return logoOpacity;
    }

    public void setLogoOpacity(float logoOpacity) {
        this.logoOpacity = logoOpacity;
    }

    public float getBannerOpacity() {
        return bannerOpacity;
    }

    public void setBannerOpacity(float bannerOpacity) {
        this.bannerOpacity = bannerOpacity;
    }

    public Settings.TextAlignment getTopBannerAlignment() {
        return topBannerAlignment;
    }

    public void setTopBannerAlignment(Settings.TextAlignment topBannerAlignment) {
        this.topBannerAlignment = topBannerAlignment;
    }

    public Settings.TextAlignment getBottomBannerAlignment() {
        return bottomBannerAlignment;
    }

    public void setBottomBannerAlignment(Settings.TextAlignment bottomBannerAlignment) {
        this.bottomBannerAlignment = bottomBannerAlignment;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topBannerText);
        dest.writeString(this.bottomBannerText);
        // Stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.noPreEdts ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.logoOpacity);
        dest.writeFloat(this.bannerOpacity);
        // The ordinal is read back through values()[i], so TextAlignment's declaration order must
        // match between writer and reader, or values map to the wrong constant.
        dest.writeInt(this.topBannerAlignment == null ? -1 : this.topBannerAlignment.ordinal());
        dest.writeInt(this.bottomBannerAlignment == null ? -1 : this.bottomBannerAlignment.ordinal());
        // Flags are passed through unchanged to the Uri's own parcelling.
        dest.writeParcelable(this.imageUri, flags);
    }

    /**
     * No-argument constructor for building an instance and filling it through the setters.
     */
    public SettingsObj() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Adding, removing or reordering a field on
     * one side only shifts every later read onto the wrong bytes.
     */
    protected SettingsObj(Parcel in) {
        this.topBannerText = in.readString();
        this.bottomBannerText = in.readString();
        this.noPreEdts = in.readByte() != 0;
        this.logoOpacity = in.readFloat();
        this.bannerOpacity = in.readFloat();
        int tmpTopBannerAlignment = in.readInt();
        // -1 maps back to null; any other value indexes values(), so a value outside its range
        // throws ArrayIndexOutOfBoundsException.
        this.topBannerAlignment = tmpTopBannerAlignment == -1 ? null : Settings.TextAlignment.values()[tmpTopBannerAlignment];
        int tmpBottomBannerAlignment = in.readInt();
        this.bottomBannerAlignment = tmpBottomBannerAlignment == -1 ? null : Settings.TextAlignment.values()[tmpBottomBannerAlignment];
        // Uri's class loader is supplied so the stored Parcelable can be instantiated on read.
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel instances; newArray returns an array
     * whose entries are all null.
     */
    public static final Parcelable.Creator<SettingsObj> CREATOR = new Parcelable.Creator<SettingsObj>() {
        @Override
        public SettingsObj createFromParcel(Parcel source) {
            return new SettingsObj(source);
        }

        @Override
        public SettingsObj[] newArray(int size) {
            return new SettingsObj[size];
        }
    };
}
