/*
 * Holds one advertised app's title, package name, optional long title, icon and promo messages,
 * built from a key-value map or restored from a Parcel. The map constructor also starts an
 * asynchronous Firebase Storage lookup that later swaps the icon reference for its download URL.
 * Parcel reads and writes share one field order after the superclass's fields. Two items are equal
 * whenever their package names match.
 */
package io.tm.kpop.tv.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdInfoItem extends TableObject {

    private String title;
    private String packageName;
    private String longTitle;
    private String icon;
    private String[] message;

    public AdInfoItem() {}

    /**
     * Needs the title, package and icon keys; title_long and message are optional and leave their
     * fields null when absent.
     */
    public AdInfoItem(HashMap<String, Object> h) {
        title = h.get("title").toString();
        if (h.containsKey("title_long")) {
            longTitle = h.get("title_long").toString();
        }
        packageName = h.get("package").toString();
        icon = h.get("icon").toString();
        // Until a listener fires, getIcon returns the original reference string; on failure the
        // icon becomes null, so callers may see either value depending on timing.
        if (!TextUtils.isEmpty(icon)) {
            // Replace the storage reference with its download URL once resolved
            FirebaseStorage.getInstance().getReferenceFromUrl(icon)
                    .getDownloadUrl()
                    .addOnSuccessListener(uri -> icon = uri.toString())
                    .addOnFailureListener(e -> icon = null);
        }
        // Each element of the list is copied in order into a fixed-size array, e.g. a two-item
        // list fills message[0] and message[1].
        List<String> m = (List<String>) h.get("message");
        if (m != null) {
            message = new String[m.size()];
            int i = 0;
            for (String s : m) {
                message[i] = s;
                i++;
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    public AdInfoItem(Parcel source) {
        super(source);
        title = source.readString();
        packageName = source.readString();
        longTitle = source.readString();
        icon = source.readString();
        message = source.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(longTitle);
        dest.writeString(icon);
        dest.writeStringArray(message);
    }

    @Override
    public boolean equals(Object o) {
        // Only packageName is compared, so ads with different titles but one package are equal;
        // hashCode uses the same field.
        if(o instanceof AdInfoItem && TextUtils.equals(this.packageName, ((AdInfoItem) o).packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public static final Parcelable.Creator<AdInfoItem> CREATOR = new Parcelable.Creator<AdInfoItem>() {

        @Override
        public AdInfoItem createFromParcel(Parcel source) {
            return new AdInfoItem(source);
        }

        @Override
        public AdInfoItem[] newArray(int size) {
            return new AdInfoItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String[] getMessageList() {
        return message;
    }

    public void setMessageList(String[] messageList) {
        this.message = messageList;
    }

    /**
     * Each call draws a new index: with three messages nextInt(3) yields 0, 1 or 2. With none, a
     * fixed text is returned instead of null.
     */
    public String getMessage() {
        if (message == null || message.length < 1) {
            return "no Message";
        }
        int pos = new Random().nextInt(message.length);
        return message[pos];
    }
}
