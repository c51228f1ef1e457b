package lib.octo.qualiarts.jp.octohttp;

public final class Manifest
{
  public static final class permission
  {
    /**
     * Same C2D_MESSAGE name as every other package here.
     */
    public static final String C2D_MESSAGE = "com.jaldavan.zaga.permission.C2D_MESSAGE";
  }
}
