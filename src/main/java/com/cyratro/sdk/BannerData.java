/*
 * Holds one banner. BannerResponseHandler fills it from the server JSON, and it travels to
 * AdActivity inside an Intent. writeToParcel writes every field in a fixed order, and the private
 * Parcel constructor reads them back in exactly that order. Adding, removing or reordering a field
 * therefore means changing both methods together, or every later value shifts. Enums travel as
 * their names and the boolean as a single byte.
 */
package com.cyratro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratro.sdk.util.UrlOpener;

import java.util.ArrayList;
import java.util.List;

public class BannerData implements Parcelable {

    public AdFormatResolver.AdType type;

    public UrlOpener.UrlTarget openType;

    public int id;
    public String status;
    public int campaignId;
    public String guid;
    public int imageWidth;
    public int imageHeight;

    public String title;
    public String url;
    public String image;

    public String html;
    public boolean openUrlsFromHtml;
    public List<String> externalUrls;

    public int contentWidth;
    public int contentHeight;

    public String description;
    public String buttonOkText;
    public String buttonCancelText;

    public String sdk;
    public String bundle;

    public List<String> trackingPixelUrls;
    public int decoratorId;

    /**
     * Parcelable requires this static CREATOR field; getParcelableExtra in AdActivity uses it to
     * rebuild the banner through the private constructor.
     */
    public static final Parcelable.Creator<BannerData> CREATOR = new Parcelable.Creator<BannerData>() {
        public BannerData createFromParcel(Parcel parcel) {
            return new BannerData(parcel);
        }

        public BannerData[] newArray(int i) {
            return new BannerData[i];
        }
    };

    /**
     * Both lists start empty so the parser can append to them without null checks.
     */
    public BannerData() {
        externalUrls = new ArrayList<String>();
        trackingPixelUrls = new ArrayList<String>();
    }

    /**
     * The lists are created before the reads because readList appends into an existing list.
     */
    private BannerData(Parcel in) {
        externalUrls = new ArrayList<String>();
        trackingPixelUrls = new ArrayList<String>();

        // valueOf throws if the text is not a constant name of the enum. writeToParcel writes
        // name(), so values written there read back correctly.
        type = AdFormatResolver.AdType.valueOf(in.readString());
        openType = UrlOpener.UrlTarget.valueOf(in.readString());
        id = in.readInt();
        status = in.readString();
        campaignId = in.readInt();
        guid = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();

        title = in.readString();
        url = in.readString();
        image = in.readString();

        html = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        openUrlsFromHtml = in.readByte() != 0;
        in.readList(externalUrls, List.class.getClassLoader());

        contentWidth = in.readInt();
        contentHeight = in.readInt();

        description = in.readString();
        buttonOkText = in.readString();
        buttonCancelText = in.readString();

        sdk = in.readString();
        bundle = in.readString();

        in.readList(trackingPixelUrls, List.class.getClassLoader());
        decoratorId = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // type and openType must be set before parcelling, because name() is called on each.
        out.writeString(type.name());
        out.writeString(openType.name());
        out.writeInt(id);
        out.writeString(status);
        out.writeInt(campaignId);
        out.writeString(guid);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);

        out.writeString(title);
        out.writeString(url);
        out.writeString(image);

        out.writeString(html);
        out.writeByte((byte) (openUrlsFromHtml ? 1 : 0));
        out.writeList(externalUrls);

        out.writeInt(contentWidth);
        out.writeInt(contentHeight);

        out.writeString(description);
        out.writeString(buttonOkText);
        out.writeString(buttonCancelText);

        out.writeString(sdk);
        out.writeString(bundle);

        out.writeList(trackingPixelUrls);
        out.writeInt(decoratorId);
    }
}
