/*
 * Holds the C2D_MESSAGE permission name as a constant inside a nested class.
 */
package jp.co.zenvanex.unityplayeractivitystatusbar;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.jaldavan.zaga.permission.C2D_MESSAGE";
  }
}
