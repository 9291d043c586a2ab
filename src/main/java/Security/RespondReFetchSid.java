/*
 * Holds a reply made of an integer result and two byte arrays, sid and reserve, and converts it to
 * and from the JCE tagged binary form. writeTo emits the fields under tags 0, 1 and 2, and
 * readFrom reads the same tags back, each flagged as required, so the two methods must keep
 * matching tag numbers. display writes the three fields as labelled text for debugging.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondReFetchSid extends JceStruct {

    public int result = 0;
    public byte[] sid = null;
    public byte[] reserve = null;

    public String className() {
        return "Security.RespondReFetchSid";
    }

    /**
     * Passes the field defaults through the setters, leaving result at 0 and both arrays null.
     */
    public RespondReFetchSid() {
        setResult(result);
        setSid(sid);
        setReserve(reserve);
    }

    public RespondReFetchSid(int result, byte[] sid, byte[] reserve) {
        setResult(result);
        setSid(sid);
        setReserve(reserve);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public byte[] getSid() {
        return sid;
    }

    public void setSid(byte[] sid) {
        this.sid = sid;
    }

    public byte[] getReserve() {
        return reserve;
    }

    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    public boolean equals(Object o) {
        RespondReFetchSid t = (RespondReFetchSid) o;
        return (JceUtil.equals(result, t.result) && JceUtil.equals(sid, t.sid) && JceUtil.equals(reserve, t.reserve));
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // The assert only acts when assertions are enabled; otherwise a failed clone returns
            // null.
            assert (false);
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        // These tag numbers must match those in readFrom; changing one side alone breaks decoding.
        _os.write(result, 0);
        _os.write(sid, 1);
        _os.write(reserve, 2);
    }
    /**
     * Shared one-element arrays passed to read so that the byte-array overload is chosen; built
     * lazily on the first decode and reused by every instance.
     */
    static byte[] sidCache;
    static byte[] reserveCache;

    public void readFrom(JceInputStream _is) {
        // The true flag marks each of tags 0, 1 and 2 as required in the input.
        setResult(_is.read(result, 0, true));
        if (null == sidCache) {
            sidCache = new byte[] {0};
            sidCache[0] = 0;
        }
        setSid(_is.read(sidCache, 1, true));
        if (null == reserveCache) {
            reserveCache = new byte[] {0};
            reserveCache[0] = 0;
        }
        setReserve(_is.read(reserveCache, 2, true));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
        _ds.display(sid, "sid");
        _ds.display(reserve, "reserve");
    }
}
