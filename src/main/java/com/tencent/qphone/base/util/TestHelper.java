/*
 * Replaces the network connection wrapper's SSO endpoint list with endpoints parsed from each
 * given string by EndpointKey.fromString, kept in input order.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.GlobalManagerImpl;

import java.util.ArrayList;

public class TestHelper {

  public static void changeServiceList(String sso[]){
    ArrayList<EndpointKey> epkey = new ArrayList<EndpointKey>();
    for (String s : sso) {
      epkey.add(EndpointKey.fromString(s));
    }
    
    GlobalManagerImpl.getNetConnWrapper().setTestSso(epkey);
  }
  
}
