/*
 * Reads Android network traffic counters from android.net.TrafficStats through reflection, so the
 * class is never linked directly. Each public getter passes a method name to getAndInvokeMethod,
 * which resolves the class through getInstance, looks up the static method and unboxes its Long
 * result. A missing class, a missing method or any reflection failure yields NotSupport rather
 * than an exception.
 */
package com.tencent.stat.common;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatTraffic {
    /**
     * Sentinel returned by every getter when a counter cannot be read, so callers compare results
     * against it.
     */
    public static long NotSupport = -1;
    private static int androidApiLevel = Build.VERSION.SDK_INT;
    private static Class<?> instance = null;

    /**
     * Loads the class only on API level FROYO or higher; a failed lookup leaves instance null, so
     * it is retried on each later call.
     */
    static Class<?> getInstance() {
        Class<?> c = null;
        if (instance != null) {
            c = instance;
        } else if (androidApiLevel >= Build.VERSION_CODES.FROYO) {
            try {
                instance = Class.forName("android.net.TrafficStats");
                c = instance;
            } catch (ClassNotFoundException e) {
            }
        }
        return c;
    }

    // A parameter of -1 calls the no-argument variant of the method
    static long getAndInvokeMethod(String methodName, int parameter) {
        long res;
        // Besides the check, this call fills instance, which the lookups below read directly.
        if (getInstance() == null) {
            res = NotSupport;
        } else {
            Method method = null;
            try {
                if (parameter == -1) {
                    method = instance.getMethod(methodName, new Class[0]);
                } else {
                    method = instance.getMethod(methodName, new Class[]{int.class});
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                return NotSupport;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return NotSupport;
            }
            try {
                // The target methods are static, so invoke ignores the Class object passed as
                // receiver; the cast to Long requires them to return long.
                res = parameter == -1 ? ((Long) method.invoke(instance, new Object[0])).longValue() : ((Long) method.invoke(instance, new Object[]{Integer.valueOf(parameter)})).longValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                res = NotSupport;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                res = NotSupport;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                res = NotSupport;
            }
        }
        return res;
    }

    public static long getMobileRxBytes() {
        return getAndInvokeMethod("getMobileRxBytes", -1);
    }

    public static long getMobileRxPackets() {
        return getAndInvokeMethod("getMobileRxPackets", -1);
    }

    public static long getMobileTxBytes() {
        return getAndInvokeMethod("getMobileTxBytes", -1);
    }

    public static long getMobileTxPackets() {
        return getAndInvokeMethod("getMobileTxPackets", -1);
    }

    public static long getTotalRxBytes() {
        return getAndInvokeMethod("getTotalRxBytes", -1);
    }

    public static long getTotalRxPackets() {
        return getAndInvokeMethod("getTotalRxPackets", -1);
    }

    public static long getTotalTxBytes() {
        return getAndInvokeMethod("getTotalTxBytes", -1);
    }

    public static long getTotalTxPackets() {
        return getAndInvokeMethod("getTotalTxPackets", -1);
    }

    public static long getUidRxBytes(int uid) {
        // Negative uids are rejected here because -1 would otherwise pick the no-argument variant,
        // e.g. uid -1 would look up getUidRxBytes().
        return uid < 0 ? NotSupport : getAndInvokeMethod("getUidRxBytes", uid);
    }

    public static long getUidTxBytes(int uid) {
        return uid < 0 ? NotSupport : getAndInvokeMethod("getUidTxBytes", uid);
    }
}
