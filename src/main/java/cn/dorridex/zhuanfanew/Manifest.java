/*
 * Holds the two custom permission names under this package as string constants.
 */
package cn.dorridex.zhuanfanew;

public final class Manifest {
   public static final class permission {
    public static final String JPUSH_MESSAGE="cn.dorridex.zhuanfanew.permission.JPUSH_MESSAGE";
    public static final String RECEIVE_MSG="cn.dorridex.zhuanfanew.permission.RECEIVE_MSG";
  }
}
