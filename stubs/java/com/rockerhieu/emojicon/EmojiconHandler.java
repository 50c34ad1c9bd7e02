// Stands in for the emojicon library's EmojiconHandler (com.rockerhieu.emojicon), which no registry serves:
// it swaps Unicode emoji in a text for its own pictures; here the platform's emoji font draws them, so the
// text is left as it is.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;

public final class EmojiconHandler {
    private EmojiconHandler() {
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize) {
    }
}
