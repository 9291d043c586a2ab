/*
 * Holds a remote sub-service's component name, id, name and version, and toString joins them on
 * one line.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;

class RemoteSubServiceInfo
{
  public ComponentName componentName;
  public String serviceId;
  public String serviceName;
  public int version;
  
  public String toString()
  {
    return this.componentName + " id:" + this.serviceId + " name:" + this.serviceName + " v:" + this.version;
  }
}
