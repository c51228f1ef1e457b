package jp.zenvanex.omotenashi.unity;

public final class Manifest
{
  public static final class permission
  {
    /**
     * Shared permission string; keep in step with the other Manifest classes.
     */
    public static final String C2D_MESSAGE = "com.jaldavan.zaga.permission.C2D_MESSAGE";
  }
}
