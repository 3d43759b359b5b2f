package cn.dorridex.zhuanfanew;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
