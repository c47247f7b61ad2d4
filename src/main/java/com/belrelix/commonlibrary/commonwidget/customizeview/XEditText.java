/*
 * A single TextWatcher both regroups the text and forwards the events to the listener. The
 * grouping flag marks the watcher's own replace call, so the nested callbacks it triggers neither
 * record change positions, nor reach the listener, nor regroup again. The listener's onTextChanged
 * is held back until afterTextChanged, so it sees the grouped text along with the start, before
 * and count of the user's own edit.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows what is typed grouped 3-4-4 (a phone number) with a separator, a space
 * unless set otherwise; an empty separator turns the grouping off. Its OnTextChangeListener sees
 * the grouped text.
 */
public class XEditText extends EditText {
    private String separator = " ";
    private OnTextChangeListener onTextChangeListener;
    /**
     * True only while afterTextChanged is rewriting the text itself.
     */
    private boolean grouping;
    /**
     * Saved in onTextChanged and passed to the listener in afterTextChanged.
     */
    private int changeStart, changeBefore, changeCount;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!grouping && onTextChangeListener != null) {
                    onTextChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // These positions describe the user's edit, before any regrouping.
                if (!grouping) {
                    changeStart = start;
                    changeBefore = before;
                    changeCount = count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (grouping) {
                    return;
                }
                if (separator.length() > 0) {
                    String text = s.toString();
                    // The cursor stays after the same number of typed characters.
                    int typed = text.substring(0, Math.max(Selection.getSelectionEnd(s), 0))
                            .replace(separator, "").length();
                    // Every separator is stripped and the text is regrouped from scratch, so an
                    // insertion or deletion anywhere re-spaces the whole text. Typing 1234 gives
                    // "123 4".
                    String grouped = group(text.replace(separator, ""));
                    // Text that is already grouped is left alone, which also keeps the watcher
                    // from looping.
                    if (!grouped.equals(text)) {
                        grouping = true;
                        s.replace(0, s.length(), grouped);
                        grouping = false;
                        // Example: typing 8 at the end of "123 4567" gives "123 45678" and typed =
                        // 8. The plain text "12345678" regroups to "123 4567 8", and group of its
                        // first 8 characters is 10 long, so the cursor lands at 10.
                        Selection.setSelection(s, group(grouped.replace(separator, "").substring(0, typed)).length());
                    }
                }
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChanged(s, changeStart, changeBefore, changeCount);
                    onTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    private String group(String plain) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            // A separator goes before the 4th and the 8th characters only. Eleven characters give
            // 3-4-4, and any characters after that follow with no further separator.
            if (i == 3 || i == 7) {
                sb.append(separator);
            }
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Takes effect from the next edit; the current text is not regrouped now.
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * The text without the separator.
     */
    public String getNonSeparatorText() {
        // With an empty separator, grouping is off and the text is returned as typed.
        return separator.length() > 0 ? getText().toString().replace(separator, "") : getText().toString();
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Receives the events of an edit after grouping; none fire for the watcher's own rewrite.
     */
    public interface OnTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
