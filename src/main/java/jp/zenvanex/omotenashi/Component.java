package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Component class(singleton).<br>
 * This has a variables for Omotenashi SDK.<br>
 */
public class Component {
    @Nullable
    private Context mContext;
    @Nullable
    private CallbackBlock mCallbackBlock;

    /**
     * Parameters for LTV measurement.
     */
    @NonNull
    private final Map<String, String> mTemporaryLtvParams = new HashMap<>();

    /**
     * Whether the Component is initialized or not.
     * @return true, if the component is initialized.
     */
    public static boolean isInitialized() {
        // Reads the field without locking. Only setUp and tearDown are synchronized.
        return Holder.sInstance.mContext != null;
    }

    /**
     * Must be called exactly once before use. A second call without tearDown throws
     * IllegalStateException.
     */
    public static synchronized void setUp(@NonNull Context context) {
        if (Holder.sInstance.mContext != null) {
            throw new IllegalStateException("Component は既に初期化されています。");
        }
        Holder.sInstance.mContext = context;
    }

    /**
     * Clears the context and callback so setUp can run again. The LTV params map is not cleared.
     */
    public static synchronized void tearDown() {
        Holder.sInstance.mContext = null;
        Holder.sInstance.mCallbackBlock = null;
    }

    /**
     * Throws if setUp has not been called, so callers never receive an uninitialized instance.
     */
    public static Component getInstance() {
        if (Holder.sInstance.mContext == null) {
            throw new IllegalStateException("Component.setUp が呼ばれていません。");
        }
        return Holder.sInstance;
    }

    /**
     * Getter of application context.<br>
     * @return Application context.
     */
    @Nullable
    public Context getContext() {
        // Never returns null despite the annotation. It throws instead.
        if (mContext == null) {
            throw new IllegalStateException("指定している Context が null です。");
        }
        return mContext;
    }

    /**
     * Writes to the singleton rather than this, which is the same object.
     */
    public void setCallbackBlock(@NonNull CallbackBlock callbackBlock) {
        Holder.sInstance.mCallbackBlock = callbackBlock;
    }

    /**
     * Getter of callback block.
     * @return CallbackBlock.
     */
    @Nullable
    public CallbackBlock getCallbackBlock() {
        // Throws when not set up. The callback itself may still be null.
        if (mContext == null) {
            throw new IllegalStateException("指定している Context が null です。");
        }
        return mCallbackBlock;
    }

    /**
     * Map of temporary ltv params.
     * @return temporary ltv params as Map object.
     */
    @NonNull
    public Map<String, String> getTemporaryLtvParams() {
        return mTemporaryLtvParams;
    }

    /**
     * Constructor.<br>
     */
    private Component() {
        // Do nothing
    }

    /**
     * Initialization-on-demand holder for a Singleton pattern.
     */
    private static class Holder {
        /**
         * Instance of the Component.
         */
        private static final Component sInstance = new Component();
    }
}
