/*
 * Holds one push registration: the account uin, either a numeric push id or a command string, a
 * status and the listener to notify. Equality and hashing use pushCmd, pushId and uin, so two
 * registrations that differ only in listener or iStatus are equal. getPushInfoKey uses pushId,
 * iStatus and pushCmd instead and leaves out uin.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.IBaseActionListener;

class PushInfo {
    String uin;
    long pushId;
    /**
     * Defaults to "" so an instance built from a numeric id still yields a key and compares by a
     * non-null command.
     */
    String pushCmd = "";
    int iStatus;
    IBaseActionListener pushCallbacker;
    public PushInfo(String uin,long pushId,IBaseActionListener pushCallbacker){
        this.uin = uin;
        this.pushCallbacker = pushCallbacker;
        this.pushId = pushId;
    }

    public PushInfo(String uin,String pushCmd,IBaseActionListener pushCallbacker){
        this.uin = uin;
        this.pushCallbacker = pushCallbacker;
        this.pushCmd = pushCmd;
    }

    public String getPushInfoKey(){
        // For example, pushId 5 with status 0 and the default command gives "5_0_". A
        // command-based instance with command "x" gives "0_0_x".
        return pushId+"_"+iStatus+"_"+pushCmd;
    }

    public String toString(){
        return "uin:"+uin+" pushId:"+pushId+" pushCmd:"+pushCmd+" pushCallbacker:"+pushCallbacker;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pushCmd == null) ? 0 : pushCmd.hashCode());
        result = prime * result + (int) (pushId ^ (pushId >>> 32));
        result = prime * result + ((uin == null) ? 0 : uin.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PushInfo other = (PushInfo) obj;
        if (pushCmd == null) {
            if (other.pushCmd != null)
                return false;
        } else if (!pushCmd.equals(other.pushCmd))
            return false;
        if (pushId != other.pushId)
            return false;
        if (uin == null) {
            if (other.uin != null)
                return false;
        } else if (!uin.equals(other.uin))
            return false;
        return true;
    }

}
