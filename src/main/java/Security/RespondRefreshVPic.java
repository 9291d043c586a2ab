/*
 * Holds a byte array, vpic_bin, and two strings, vpic_tips and vpic_sid, and converts them to and
 * from the JCE tagged binary form. writeTo emits the fields under tags 0, 1 and 2 in that order,
 * and readFrom reads those same tags back, each flagged as required. display renders the three
 * fields as labelled text at the given indent level.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondRefreshVPic extends JceStruct {

    public byte[] vpic_bin = null;
    public String vpic_tips = "";
    public String vpic_sid = "";

    public String className() {
        return "Security.RespondRefreshVPic";
    }

    /**
     * Passes the field defaults through the setters, so vpic_bin stays null while both strings
     * start as empty strings.
     */
    public RespondRefreshVPic() {
        setVpic_bin(vpic_bin);
        setVpic_tips(vpic_tips);
        setVpic_sid(vpic_sid);
    }

    public RespondRefreshVPic(byte[] vpic_bin, String vpic_tips, String vpic_sid) {
        setVpic_bin(vpic_bin);
        setVpic_tips(vpic_tips);
        setVpic_sid(vpic_sid);
    }

    public byte[] getVpic_bin() {
        return vpic_bin;
    }

    public void setVpic_bin(byte[] vpic_bin) {
        this.vpic_bin = vpic_bin;
    }

    public String getVpic_tips() {
        return vpic_tips;
    }

    public void setVpic_tips(String vpic_tips) {
        this.vpic_tips = vpic_tips;
    }

    public String getVpic_sid() {
        return vpic_sid;
    }

    public void setVpic_sid(String vpic_sid) {
        this.vpic_sid = vpic_sid;
    }

    public boolean equals(Object o) {
        RespondRefreshVPic t = (RespondRefreshVPic) o;
        return (JceUtil.equals(vpic_bin, t.vpic_bin) && JceUtil.equals(vpic_tips, t.vpic_tips) && JceUtil.equals(vpic_sid, t.vpic_sid));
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
        // Tags 0, 1 and 2 here must line up with the tags read in readFrom.
        _os.write(vpic_bin, 0);
        _os.write(vpic_tips, 1);
        _os.write(vpic_sid, 2);
    }
    /**
     * One-element array passed to read for tag 0 so that the byte-array overload is chosen;
     * created on the first decode and shared by all instances.
     */
    static byte[] vpicBinCache;

    public void readFrom(JceInputStream _is) {
        if (null == vpicBinCache) {
            vpicBinCache = new byte[] {0};
            vpicBinCache[0] = 0;
        }
        setVpic_bin(_is.read(vpicBinCache, 0, true));
        // The strings use readString, which needs no template value because its return type is
        // fixed.
        setVpic_tips(_is.readString(1, true));
        setVpic_sid(_is.readString(2, true));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(vpic_bin, "vpic_bin");
        _ds.display(vpic_tips, "vpic_tips");
        _ds.display(vpic_sid, "vpic_sid");
    }
}
