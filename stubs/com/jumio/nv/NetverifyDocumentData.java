// Stand-in for Jumio Netverify's NetverifyDocumentData: the fields read from a scanned document, as handed
// back by the scan screen (NetverifyActivity).
package com.jumio.nv;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * In this stub, the class holds only seven document fields; the SDK's class also gives the
 * holder's names, the issuing country and the document type.
 */
public class NetverifyDocumentData implements Parcelable {

    /** Extras of the scan screen's intent that carry a document, dates as yyyy-MM-dd. */
    static final String[] KEYS = {"idNumber", "dob", "expiryDate", "addressLine", "city", "subdivision", "postCode"};

    private final String idNumber;
    private final Date dob;
    private final Date expiryDate;
    private final String addressLine;
    private final String city;
    private final String subdivision;
    private final String postCode;

    private NetverifyDocumentData(String idNumber, Date dob, Date expiryDate, String addressLine, String city,
                                  String subdivision, String postCode) {
        this.idNumber = idNumber;
        this.dob = dob;
        this.expiryDate = expiryDate;
        this.addressLine = addressLine;
        this.city = city;
        this.subdivision = subdivision;
        this.postCode = postCode;
    }

    /** The document given in extras under KEYS, or null when none of them is there. */
    static NetverifyDocumentData fromExtras(Bundle extras) {
        boolean any = false;
        for (String key : KEYS) {
            any |= extras != null && extras.getString(key) != null;
        }
        if (!any) {
            return null;
        }
        return new NetverifyDocumentData(extras.getString("idNumber"), date(extras.getString("dob")),
                date(extras.getString("expiryDate")), extras.getString("addressLine"), extras.getString("city"),
                extras.getString("subdivision"), extras.getString("postCode"));
    }

    private static Date date(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + value, e);
        }
    }

    public String getIdNumber() {
        return idNumber;
    }

    public Date getDob() {
        return dob;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getSubdivision() {
        return subdivision;
    }

    public String getPostCode() {
        return postCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idNumber);
        dest.writeLong(dob != null ? dob.getTime() : Long.MIN_VALUE);
        dest.writeLong(expiryDate != null ? expiryDate.getTime() : Long.MIN_VALUE);
        dest.writeString(addressLine);
        dest.writeString(city);
        dest.writeString(subdivision);
        dest.writeString(postCode);
    }

    public static final Creator<NetverifyDocumentData> CREATOR = new Creator<NetverifyDocumentData>() {
        @Override
        public NetverifyDocumentData createFromParcel(Parcel in) {
            String idNumber = in.readString();
            long dob = in.readLong();
            long expiry = in.readLong();
            return new NetverifyDocumentData(idNumber, dob != Long.MIN_VALUE ? new Date(dob) : null,
                    expiry != Long.MIN_VALUE ? new Date(expiry) : null, in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public NetverifyDocumentData[] newArray(int size) {
            return new NetverifyDocumentData[size];
        }
    };
}
