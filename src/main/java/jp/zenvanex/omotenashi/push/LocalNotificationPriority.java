/*
 * Wraps an int notification priority, HIGH (1) or NORMAL (2), in a value object. It offers two
 * shared constants and a factory that builds an instance from a raw value.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通知優先度を定義
 */
public class LocalNotificationPriority {

    /**
     * SOURCE retention makes this a lint-time check only; nothing at run time stops another int
     * from being stored.
     */
    @IntDef({PRIORITY_VALUE_HIGH, PRIORITY_VALUE_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
    }

    public static final int PRIORITY_VALUE_HIGH = 1;
    public static final int PRIORITY_VALUE_NORMAL = 2;
    /**
     * 優先度 : High
     */
    public static final LocalNotificationPriority PRIORITY_HIGH = new LocalNotificationPriority(PRIORITY_VALUE_HIGH);
    /**
     * 優先度 : Normal
     */
    public static final LocalNotificationPriority PRIORITY_NORMAL = new LocalNotificationPriority(PRIORITY_VALUE_NORMAL);

    private final int mPriority;

    /**
     * Returns a new instance on each call, so compare the result with equals rather than ==.
     */
    public static LocalNotificationPriority PRIORITY_FROM_VALUE(@Priority int priorityValue) {
        return new LocalNotificationPriority(priorityValue);
    }

    private LocalNotificationPriority(@Priority int priority) {
        mPriority = priority;
    }

    public int getPriorityValue() {
        return mPriority;
    }

    /**
     * Compares the stored int values, so PRIORITY_FROM_VALUE(1) equals PRIORITY_HIGH even though
     * they are distinct instances; null gives false.
     */
    public boolean equals(@Nullable LocalNotificationPriority priority) {
        if (priority == null) {
            return false;
        }
        return this.getPriorityValue() == priority.getPriorityValue();
    }
}
