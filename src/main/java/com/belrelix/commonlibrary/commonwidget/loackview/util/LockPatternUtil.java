/*
 * Reduces a drawn pattern to a byte array so that two patterns can be compared by their bytes.
 */
package com.belrelix.commonlibrary.commonwidget.loackview.util;

import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtil {

    /** SHA-1 of the pattern's cell indexes, one byte each. */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            // An index of 0..8 fits in a byte. Cell order is kept, so 0-1-2 and 2-1-0 give
            // different results.
            bytes[i] = (byte) pattern.get(i).getIndex();
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the raw index bytes are returned instead, as long as the
            // pattern rather than 20 bytes.
            return bytes;
        }
    }
}
