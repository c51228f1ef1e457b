/*
 * Converts between created_at strings and Calendar values using one shared date pattern with a
 * numeric zone offset. Parsing never returns null: a null or unparseable string yields the epoch.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.zenvanex.omotenashi.core.OmoteLog;

final class UtilDataModelHelper {
    /**
     * The Z field takes a numeric offset such as +0900, and getFormattedDate writes the same form,
     * so its output parses back.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private UtilDataModelHelper() {
    }


    @NonNull
    public static Calendar getCreatedAtFromString(@Nullable String createdAt) {
        if (createdAt == null) {
            return getEpoch();
        }

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DATE_FORMAT.parse(createdAt));
        } catch (ParseException e) {
            OmoteLog.w("created_at: %s is not valid format.", createdAt);
            return getEpoch();
        }
        return calendar;
    }


    @NonNull
    private static Calendar getEpoch() {
        Calendar calendar = Calendar.getInstance();
        // Millisecond 0 is the Unix epoch, used here as the fallback for unknown times.
        calendar.setTimeInMillis(0);
        return calendar;
    }


    @NonNull
    static String getFormattedDate(@NonNull Calendar calendar) {
        return DATE_FORMAT.format(calendar.getTime());
    }

}
