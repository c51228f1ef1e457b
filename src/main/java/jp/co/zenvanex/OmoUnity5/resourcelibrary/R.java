package jp.co.zenvanex.OmoUnity5.resourcelibrary;

public final class R
{
    public static final class drawable
    {
        public static final int notification_icon = 2130968606;

        private drawable()
        {
        }
    }

    private R()
    {
    }
}
