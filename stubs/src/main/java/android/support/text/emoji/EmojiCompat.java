// Stand-in for the support library's emoji compat (support-emoji), which can't be had. The
// platform draws emoji itself, so once init has run loading has succeeded and process hands text
// back unchanged.
package android.support.text.emoji;

public class EmojiCompat {

    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    public abstract static class Config {
    }

    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat();
                }
            }
        }
        return sInstance;
    }

    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}
