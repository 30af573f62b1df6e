/*
 * Builds a traveller from a JSONObject and can be passed between screens as a Parcelable. The
 * Parcel constructor reads the four fields in the same order writeToParcel writes them.
 */
package com.ci123.babyweekend.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A traveller of the user's traveller list, as chosen for an order: people_id (pid), name, and an
 * info line built like the list row shows it ("成人"/"儿童", sex, then the id-card number when
 * there is one). chosen is the selection state the list had when the traveller was picked.
 * Parcelable, since the chosen travellers go back to the order form in an Intent.
 */
public class Traveler implements Parcelable {

    private final String pid;
    private final String name;
    private final String info;
    private final boolean chosen;

    /**
     * json must not be null. The info line is built once here, and only the built text is kept,
     * not the raw fields.
     */
    public Traveler(JSONObject json, boolean chosen) {
        this.pid = json.optString("people_id");
        this.name = json.optString("name");
        // Any is_baby value other than "0", including a missing key (""), picks the child label.
        // In the same way, any sex other than "0" picks the male label.
        String userInfo = ("0".equals(json.optString("is_baby")) ? "成人" : "儿童")
                + "   " + ("0".equals(json.optString("sex")) ? "女" : "男");
        String idCard = json.optString("id_card");
        // When id_card is missing or empty, the info line has only the two labels.
        if (!TextUtils.isEmpty(idCard)) {
            userInfo = userInfo + "   " + idCard;
        }
        this.info = userInfo;
        this.chosen = chosen;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Changing one side without the other
     * mixes up the fields.
     */
    protected Traveler(Parcel in) {
        this.pid = in.readString();
        this.name = in.readString();
        this.info = in.readString();
        // Parcel has no boolean write in this form, so chosen is stored as a byte, 1 or 0. Any
        // nonzero byte reads back as true.
        this.chosen = in.readByte() != 0;
    }

    /**
     * The field name CREATOR is required for Android to rebuild a Traveler from a Parcel.
     */
    public static final Creator<Traveler> CREATOR = new Creator<Traveler>() {
        @Override
        public Traveler createFromParcel(Parcel in) {
            return new Traveler(in);
        }

        @Override
        public Traveler[] newArray(int size) {
            return new Traveler[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public boolean isChosen() {
        return chosen;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeByte((byte) (chosen ? 1 : 0));
    }
}
