package com.vallaBex;

/** 自动生成的帮助类，表示BuildConfig
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
