/*
 * Carries a loaded video or HTML ad between activities as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so a field added on one side
 * must go in at the same place on the other, or every later field is read wrongly. Strings and the
 * boolean are written directly and URL lists with writeStringList. The nested objects and the
 * extras list travel through Java serialization.
 */
package ads.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A loaded video or HTML ad, as the ad activities receive it in the "videoData" extra.
 */
public class AdResponse implements Parcelable {
    public String title;
    public LabelParcel h5Content;
    public AdChoiceData choice;
    public AdItem appInfo;
    public String landingPage;
    public boolean autoPlay;
    public String videoUrl;
    public String videoWidth;
    public String videoHeight;
    public String clickUrl;
    public String imageUrl;
    public LabelParcel image;
    public LabelParcel htmlCard;
    public List<String> impressionUrls;
    public List<String> thirdDeeplinkUrls;
    public List<String> thirdDeeplinkSuccessUrls;
    public List<String> thirdDeeplinkFailUrls;
    public List<String> firstQuartileUrls;
    public List<String> errorUrls;
    public List<String> startUrls;
    public List<String> completeUrls;
    public List<String> midpointUrls;
    public List<String> thirdQuartileUrls;
    public List<String> skipUrls;
    public List<String> muteUrls;
    public List<String> pauseUrls;
    public List<String> resumeUrls;
    /**
     * Per-second playback trackers, as readAssets fills them from the "offsets" array.
     */
    public List<Extra> extras;

    /**
     * URLs reported once playback reaches level seconds.
     */
    public static class Extra implements Serializable {
        public int level;
        public List<String> labels;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public AdResponse() {
    }

    public AdResponse(Parcel in) {
        title = in.readString();
        h5Content = (LabelParcel) in.readSerializable();
        choice = (AdChoiceData) in.readSerializable();
        appInfo = (AdItem) in.readSerializable();
        landingPage = in.readString();
        // The boolean travels as 1 or 0; any other value reads back as false.
        autoPlay = in.readInt() == 1;
        videoUrl = in.readString();
        videoWidth = in.readString();
        videoHeight = in.readString();
        clickUrl = in.readString();
        imageUrl = in.readString();
        image = (LabelParcel) in.readSerializable();
        htmlCard = (LabelParcel) in.readSerializable();
        // writeStringList and createStringArrayList keep null apart from empty, so a list that was
        // null before writing comes back null.
        impressionUrls = in.createStringArrayList();
        thirdDeeplinkUrls = in.createStringArrayList();
        thirdDeeplinkSuccessUrls = in.createStringArrayList();
        thirdDeeplinkFailUrls = in.createStringArrayList();
        firstQuartileUrls = in.createStringArrayList();
        errorUrls = in.createStringArrayList();
        startUrls = in.createStringArrayList();
        completeUrls = in.createStringArrayList();
        midpointUrls = in.createStringArrayList();
        thirdQuartileUrls = in.createStringArrayList();
        skipUrls = in.createStringArrayList();
        muteUrls = in.createStringArrayList();
        pauseUrls = in.createStringArrayList();
        resumeUrls = in.createStringArrayList();
        // An unchecked cast; it holds because writeToParcel writes a List of Extra, and readAssets
        // builds it as an ArrayList.
        extras = (List<Extra>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The cast checks at run time that the object is Serializable; one that isn't makes
        // writing throw ClassCastException.
        dest.writeSerializable((Serializable) h5Content);
        dest.writeSerializable((Serializable) choice);
        dest.writeSerializable((Serializable) appInfo);
        dest.writeString(landingPage);
        dest.writeInt(autoPlay ? 1 : 0);
        dest.writeString(videoUrl);
        dest.writeString(videoWidth);
        dest.writeString(videoHeight);
        dest.writeString(clickUrl);
        dest.writeString(imageUrl);
        dest.writeSerializable((Serializable) image);
        dest.writeSerializable((Serializable) htmlCard);
        dest.writeStringList(impressionUrls);
        dest.writeStringList(thirdDeeplinkUrls);
        dest.writeStringList(thirdDeeplinkSuccessUrls);
        dest.writeStringList(thirdDeeplinkFailUrls);
        dest.writeStringList(firstQuartileUrls);
        dest.writeStringList(errorUrls);
        dest.writeStringList(startUrls);
        dest.writeStringList(completeUrls);
        dest.writeStringList(midpointUrls);
        dest.writeStringList(thirdQuartileUrls);
        dest.writeStringList(skipUrls);
        dest.writeStringList(muteUrls);
        dest.writeStringList(pauseUrls);
        dest.writeStringList(resumeUrls);
        dest.writeSerializable((Serializable) extras);
    }

    /**
     * Android looks up this field when it rebuilds the object from a parcel, for example when the
     * ad activities read it from their intent.
     */
    public static final Creator<AdResponse> CREATOR = new Creator<AdResponse>() {
        @Override
        public AdResponse createFromParcel(Parcel source) {
            return new AdResponse(source);
        }

        @Override
        public AdResponse[] newArray(int size) {
            return new AdResponse[size];
        }
    };
}
