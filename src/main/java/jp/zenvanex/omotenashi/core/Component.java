package jp.zenvanex.omotenashi.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Context やライフサイクル依存のインスタンスをルートに辿るために使用します。
 */
public class Component {
    /**
     * A non-null context is the single marker that setUp has run. isInitialized and getInstance
     * both test it.
     */
    private @Nullable Context mContext;
    private @Nullable Config mConfig;
    private @Nullable Preference mPreference;
    @Nullable private CallbackBlock mCallbackBlock;

    private Component() {
    }

    public static boolean isInitialized() {
        // Reads the holder directly, so this check never throws, unlike getInstance.
        return (Holder.sInstance.mContext != null);
    }

    /**
     * Component をセットアップします。
     * @param context アプリケーションのコンテキスト
     * @throws IllegalStateException セットアップに失敗
     */
    public synchronized static void setUp(@NonNull final Context context) {
        // A second setUp without a tearDown in between fails. Omotenashi.setUp checks first and
        // only logs in that case.
        if (Holder.sInstance.mContext != null) {
            throw new IllegalStateException("Component は既に初期化されています。");
        }
        // Config is created before Preference. Config throws if the manifest has no <meta-data>,
        // and the context is set only after both, so a failed setUp leaves it uninitialized.
        Holder.sInstance.mConfig = new Config(context);
        Holder.sInstance.mPreference = new Preference(context);
        Holder.sInstance.mContext = context;
    }

    /**
     * Component をクリーンアップします。
     */
    public synchronized static void tearDown() {
        // Clearing the context makes isInitialized false again, so a later setUp can succeed. The
        // registered callback is dropped as well.
        Holder.sInstance.mContext = null;
        Holder.sInstance.mCallbackBlock = null;
        Holder.sInstance.mConfig = null;
        Holder.sInstance.mPreference = null;
    }

    /**
     * Component を取得します。
     * @return Component
     */
    @NonNull
    public static Component getInstance() {
        // Every accessor goes through here, so any call before setUp or after tearDown throws
        // IllegalStateException.
        if (Holder.sInstance.mContext == null) {
            throw new IllegalStateException("Component.setUp が呼ばれていません。");
        }
        return Holder.sInstance;
    }

    /**
     * Context を取得します。
     * @return Context
     * @throws IllegalStateException Context が null であるとき発生
     */
    @NonNull
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        } else {
            throw new IllegalStateException("指定している Context が null です。");
        }
    }

    /**
     * Config を取得します。
     * @return Config
     * @throws IllegalStateException Config が null であるとき発生
     */
    @NonNull
    public Config getConfig() {
        if (mConfig != null) {
            return mConfig;
        } else {
            throw new IllegalStateException("Config is not initialized.");
        }
    }

    /**
     * Preference を取得します。
     * @return Preference
     * @throws IllegalStateException Preference が null であるとき発生
     */
    @NonNull
    public Preference getPreference() {
        if (mPreference != null) {
            return mPreference;
        } else {
            throw new IllegalStateException("Preference is not initialized.");
        }
    }

    /**
     * コールバックを登録します。
     * @param block コールバック
     */
    public void setCallbackBlock(@NonNull final CallbackBlock block) {
        // Writes to the shared singleton, not this object. The two are the same instance.
        Holder.sInstance.mCallbackBlock = block;
    }

    /**
     * コールバックを取得します。
     * @return コールバック
     * @throws IllegalStateException Context が null であるとき発生
     */
    @Nullable
    public CallbackBlock getCallbackBlock() {
        // Throws after tearDown rather than returning a stale callback. The return value can still
        // be null if none was registered.
        if (mContext == null) {
            throw new IllegalStateException("指定している Context が null です。");
        }
        return mCallbackBlock;
    }

    /**
     * Initialization-on-demand holder: the JVM creates the singleton lazily and thread-safely on
     * first access.
     */
    private static class Holder {
        private final static Component sInstance = new Component();
    }
}
