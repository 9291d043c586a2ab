/*
 * Holds one account: its uin, login time and flag, session byte arrays, sid and a string map of
 * attributes. It crosses process boundaries as a Parcelable, whose write and read methods must
 * keep the same field order. It is also stored as text through toStoreString, which
 * restoreAttributes parses back into the map. The sharing flag and the nickname live in the
 * attributes map under reserved keys rather than in fields, and identity is the uin alone.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.util.QLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleAccount implements Parcelable {
    private long loginTime;

    private boolean isLogined;

    private String uin;
    private HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * Used only by toString to show loginTime, with a two-digit year.
     */
    SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    private static final String tag = "SimpleAccount";
    public static final Parcelable.Creator<SimpleAccount> CREATOR = new Parcelable.Creator<SimpleAccount>() {
        public SimpleAccount createFromParcel(Parcel in) {
            return new SimpleAccount(in);
        }

        public SimpleAccount[] newArray(int size) {
            return new SimpleAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is uin, loginTime, logined byte, sessionTicket, sessionKey, sid,
        // attributes. readFromParcel reads in exactly this order, so adding or moving a field
        // means changing both methods.
        try {
            dest.writeString(uin);
            dest.writeLong(loginTime);
            dest.writeByte((byte) (isLogined ? 1 : 0));
            // A null array is written as length 0 plus an empty array, so the reader always finds
            // a length prefix and gets back an empty array, not null.
            if (sessionTicket == null) {
                dest.writeInt(0);
                dest.writeByteArray(new byte[0]);
            } else {
                dest.writeInt(sessionTicket.length);
                dest.writeByteArray(sessionTicket);
            }
            if (sessionKey == null) {
                dest.writeInt(0);
                dest.writeByteArray(new byte[0]);
            } else {
                dest.writeInt(sessionKey.length);
                dest.writeByteArray(sessionKey);
            }
            dest.writeString(sid);
            dest.writeMap(attributes);
        } catch (RuntimeException e) {
            Log.d(tag, "writeToParcel RuntimeException", e);
            throw e;
        }
    }

    /**
     * src is text in the toStoreString format; null or empty leaves the attributes empty.
     */
    public SimpleAccount(String uin, String src) {
        this.uin = uin;
        if (src != null && src.length() > 0) {
            this.restoreAttributes(src);
        }
    }

    public SimpleAccount(Parcel in) {
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        try {
            uin = in.readString();
            loginTime = in.readLong();
            byte temp = in.readByte();
            isLogined = (temp != 0);
            sessionTicket = readSizedByteArray(in);
            sessionKey = readSizedByteArray(in);
            sid = in.readString();
            // Cleared first because readMap adds entries into the existing map.
            attributes.clear();
            in.readMap(attributes, Thread.currentThread().getContextClassLoader());
        } catch (RuntimeException e) {
            Log.d(tag, "readFromParcel RuntimeException", e);
            throw e;
        }
    }

    private static byte[] readSizedByteArray(Parcel in) {
        int length = in.readInt();
        // The explicit int prefix sizes the buffer. A negative value, or one larger than the bytes
        // left in the parcel, is rejected before anything is allocated.
        if (length < 0 || length > in.dataAvail()) {
            throw new IllegalArgumentException("bad array length " + length);
        }
        byte[] data = new byte[length];
        in.readByteArray(data);
        return data;
    }

    public boolean isShare() {
        // Sharing is recorded by whether the key is present; the stored value is always empty.
        return this.attributes.containsKey("__isShare");
    }

    public String getNickName() {
        return this.attributes.get("__nickName");
    }

    public void setNickName(String name) {
        // A null or empty name is ignored, so any earlier nickname stays.
        if (name != null && name.length() > 0) {
            this.attributes.put("__nickName", name);
        }
    }

    public void setShare(boolean share) {
        if (share) {
            this.attributes.put("__isShare", "");
        } else {
            this.attributes.remove("__isShare");
        }
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public boolean containsKey(String key) {
        return attributes.containsKey(key);
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public String removeAttribute(String key) {
        return attributes.remove(key);
    }

    public void setAttribute(String key, String value) {
        // The store format splits each entry at a space, so a key with a space after its first
        // character throws.
        if (key.indexOf(" ") > 0) {
            throw new RuntimeException("key found space ");
        }
        attributes.put(key, value);
    }

    void restoreAttributes(String src) {
        // Entries are separated by ";" and each has the form "key hexvalue". For example,
        // "__nickName 4142" stores "__nickName" -> "AB".
        String ss[] = src.split(";");
        for (String s : ss) {
            if (s.length() > 0) {
                // The -1 limit keeps a trailing empty part, so "__isShare " splits into two parts
                // and is kept. An entry with no space, or with more than one, is skipped silently.
                String b[] = s.split(" ", -1);
                try {
                    if (b.length == 2) {
                        byte[] bt = HexUtil.hexStr2Bytes(b[1]);
                        String value = new String(bt, "UTF-8");
                        attributes.put(b[0], value);
                    }
                } catch (UnsupportedEncodingException e) {
                    // A charset failure is only logged; that entry is dropped and parsing goes on.
                    QLog.e(tag, e.toString(), e);
                }
            }
        }
    }

    public String toString() {
        // Lists the uin, login time, flag and attributes, but not the ticket, key or sid.
        StringBuffer sb = new StringBuffer();
        sb.append("uin:" + uin);
        sb.append(" loginTime:" + format.format(new Date(loginTime)));
        sb.append(" isLogined:" + isLogined);
        Iterator<String> its = attributes.keySet().iterator();
        while (its.hasNext()) {
            String key = its.next();
            String value = attributes.get(key);
            sb.append(key + " " + value + ";");
        }
        return sb.toString();
    }

    public String toStoreString() {
        StringBuffer sb = new StringBuffer();
        Iterator<String> its = attributes.keySet().iterator();
        while (its.hasNext()) {
            try {
            String key = its.next();
            String value = attributes.get(key);
                // Null values are skipped, so they do not survive a store-and-restore round trip.
                if (value != null) {
                    sb.append(key + " " + HexUtil.bytes2HexStr(value.getBytes("UTF-8")) + ";");
                }
            } catch (UnsupportedEncodingException e) {
                QLog.e(tag, e.toString(), e);
            }
        }
        String s = sb.toString();
        // Trims the last separator; restoreAttributes would ignore an empty entry anyway.
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public String getUin() {
        return uin;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public boolean equals(Object o) {
        // Equality and hash use the uin only, so accounts with the same uin match in sets and
        // lists whatever their login state or attributes.
        return o instanceof SimpleAccount && ((SimpleAccount) o).uin.equals(this.uin);
    }

    public int hashCode() {
        return uin.hashCode();
    }

    private byte[] sessionTicket;
    private byte[] sessionKey;
    private String sid;

    public byte[] getA2()
    {
        // Returns the sessionTicket field itself.
        return this.sessionTicket;
    }
    public void setA2(byte[] a2) {
        this.sessionTicket = a2;
    }

    public byte[] getA3() {
        return this.sessionKey;
    }
    public void setA3(byte[] a3) {
        this.sessionKey = a3;
    }

    public String getSid() {
        return this.sid;
    }
    public void setSid(String sid) {
        this.sid = sid;
    }
}
