// Stand-in for support-emoji-bundled's BundledEmojiCompatConfig, which can't be had: the config
// for the emoji font shipped with the app (the platform's emoji are used instead).
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
    }
}
