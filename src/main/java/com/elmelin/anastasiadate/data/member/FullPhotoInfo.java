/*
 * Describes one photo of a lady with three fields read from the data: its type, base name and URL.
 * The enum turns the server's type strings into constants. equals and hashCode both use all three
 * fields, so two entries with the same type, base name and URL count as one photo in lists or
 * sets.
 */
package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One photo of a lady: her profile photos are public or private, the photos she offers in chat are
 * paid until bought.
 */
public class FullPhotoInfo implements Serializable {
    /**
     * Gson reads each constant from the string in its SerializedName, so "payment-process" becomes
     * PaymentProcess.
     */
    public enum Type {
        @SerializedName("public") Public,
        @SerializedName("private") Private,
        @SerializedName("paid") Paid,
        @SerializedName("payment-process") PaymentProcess;

        public boolean isPublic() {
            return this == Public;
        }

        public boolean isPrivate() {
            return this == Private;
        }

        public boolean isPaid() {
            return this == Paid;
        }

        public boolean isPaymentProcess() {
            return this == PaymentProcess;
        }
    }

    private Type _type;
    private String _baseName;
    private String _url;

    public Type type() {
        return _type;
    }

    public String baseName() {
        return _baseName;
    }

    public String url() {
        return _url;
    }

    @Override
    public boolean equals(Object other) {
        // A type is compared by identity, since each enum constant exists once; the name and URL
        // go through Objects.equals, so two nulls match.
        return other instanceof FullPhotoInfo && _type == ((FullPhotoInfo) other)._type
                && Objects.equals(_baseName, ((FullPhotoInfo) other)._baseName)
                && Objects.equals(_url, ((FullPhotoInfo) other)._url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_type, _baseName, _url);
    }
}
