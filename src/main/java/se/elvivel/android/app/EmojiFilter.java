package se.elvivel.android.app;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class EmojiFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Regex emojiRegex = EmojiManagerKt.emojiRegex;
        String sourceString = source.toString();
        boolean isSourceEmoji = EmojiManagerKt.isEmojiOnly(sourceString);

        String destString = dest.toString();
        boolean isDestEmoji = EmojiManagerKt.isEmojiOnly(destString);
        // Returning "" drops the inserted text when it is emoji-only and dest is emoji-only or
        // StringsKt.isBlank(dest) holds; null keeps it.
        if(isSourceEmoji && (isDestEmoji || StringsKt.isBlank(dest))) return "";

        // Accept the character
        return null;
    }
}
