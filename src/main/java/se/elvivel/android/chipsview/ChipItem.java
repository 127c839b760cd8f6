/*
 * Represents one chip as a contact-like entry whose identity is its address: equality and hashing
 * use only the address, while sorting goes by display name and then by address. The constructor
 * falls back to the address when the display name is null or empty. compareNullableStrings
 * supplies the case-insensitive, empties-last ordering that compareTo builds on.
 */
package se.elvivel.android.chipsview;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class ChipItem implements Comparable, Serializable {

    public final String extra;
    /**
     * Being transient, the uri is skipped by Java serialization, so a deserialized item has a null
     * uri.
     */
    public transient final Uri uri;
    public final String address;
    public final String name;

    public ChipItem(
            Uri uri,
            String displayName,
            String address,
            String extra) {
        this.extra = extra;
        this.uri = uri;
        this.address = address;

        this.name = (!TextUtils.isEmpty(displayName)) ? displayName : address;
        if(!TextUtils.isEmpty(displayName)) Character.toUpperCase(displayName.charAt(0));
    }

    /**
     * Null or empty strings sort after non-empty ones; otherwise lowercased text is compared, so
     * "bob" and "Bob" give 0.
     */
    public static int compareNullableStrings(String s1, String s2) {
        boolean s1_is_empty = TextUtils.isEmpty(s1);
        boolean s2_is_empty = TextUtils.isEmpty(s2);
        if(s1_is_empty && s2_is_empty)
            return 0;
        else if(s1_is_empty)
            return 1;
        else if(s2_is_empty)
            return -1;
        else
            return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    @Override
    public final int compareTo(Object o) {
        // A null argument yields 1, placing this item before null.
        int result = 1;
        if(o != null) {
            ChipItem other = (ChipItem)o;
            String name = (this.name != null) ? this.name : this.address;
            String other_name = (other.name != null) ? other.name : other.address;

            // Names that tie ignoring case, such as "Ann" and "ann", fall through to the address
            // checks below.
            result = compareNullableStrings(name, other_name);
            if(result != 0)
                return result;

            if(other.name != null || this.name == null) {
                if(other.name == null || this.name != null) {
                    if(other.name == null || this.name == null) {
                        result = this.address.compareTo(other.address);
                        return result;
                    }

                    // Addresses are compared ignoring case first and then exactly, so only
                    // identical addresses return 0.
                    result = compareNullableStrings(this.address, other.address);
                    if(result != 0)
                        return result;
                    result = this.address.compareTo(other.address);
                    return result;
                }
                else {
                    return -1;
                }
            }
        }

        // Reached with 0 when other.name is null and this.name is not.
        return result;
    }

    @Override
    public final boolean equals(Object that) {
        if(this == that) return true;
        if(that == null || this.getClass() != that.getClass()) return false;

        ChipItem chipItem = (ChipItem) that;
        return this.address.equals(chipItem.address);
    }

    @Override
    public final int hashCode() {
        return this.address.hashCode();
    }
}
