package testsupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the stand-in UnityPlayer.UnitySendMessage logged, as "gameObject.method(message)". */
public final class UnityMessages {
    private UnityMessages() {
    }

    /**
     * Every UnitySendMessage call so far, oldest first.
     */
    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The message body of the last call to gameObject.method, or null. */
    public static String last(String gameObject, String method) {
        String prefix = gameObject + "." + method + "(";
        String found = null;
        for (String message : all()) {
            if (message.startsWith(prefix)) {
                // Later matches overwrite earlier ones, so the last call wins; "Obj.m(abc)" gives
                // "abc".
                found = message.substring(prefix.length(), message.length() - 1);
            }
        }
        return found;
    }
}
