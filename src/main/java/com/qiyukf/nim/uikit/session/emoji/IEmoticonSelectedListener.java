package com.qiyukf.nim.uikit.session.emoji;

/**
 * Hears the emoticon picked in EmoticonPickerView.
 */
public interface IEmoticonSelectedListener {

    /**
     * key: the emoticon's tag, e.g. "[大笑]", to put into the text being written.
     */
    void onEmojiSelected(String key);
}
