/*
 * A single shared lookup from icon name to glyph, filled once in the private constructor. get
 * falls back to UNKNOWN, which MaterialDesignIconMap also returns for its own misses.
 */
package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of the app's icon font (assets, R.string.font_path_argus_set) by icon name; a name it
 * does not know gets a dot.
 */
public final class ArgusIconMap {

    /**
     * Package-visible so that the other icon map in this package returns the same fallback glyph.
     */
    static final String UNKNOWN = "\u2022";
    private static final ArgusIconMap INSTANCE = new ArgusIconMap();

    /**
     * Written only in the constructor, so every lookup after construction sees a fixed table.
     */
    private final Map<String, String> glyphs = new HashMap<>();

    private ArgusIconMap() {
        // Several names share a glyph, as these first three do. Names match exactly, case
        // included.
        glyphs.put("HEART_FILLED", "\u2665");
        glyphs.put("argus_logo", "\u2665");
        glyphs.put("measureicon", "\u2665");
        glyphs.put("close", "\u2715");
        glyphs.put("cancel", "\u2298");
        glyphs.put("argus-back-arrow", "\u2190");
        glyphs.put("argus-add-challenge", "\u2295");
        glyphs.put("argus-photo-gallery", "\u25A6");
        glyphs.put("argus-share-more", "\u22EF");
        glyphs.put("argus-main-nav", "\u22EF");
        glyphs.put("argus_camera", "\u25C9");
        glyphs.put("magnifying-glass", "\u2315");
        glyphs.put("gift", "\u2726");
        glyphs.put("premium", "\u2605");
        glyphs.put("argus-bookmark", "\u2606");
        glyphs.put("argus-bookmark-on", "\u2605");
        glyphs.put("argus-checkmark", "\u2713");
        glyphs.put("argus-selected", "\u2714");
        glyphs.put("knowledge_base", "?");
        glyphs.put("report_bug", "\u26A0");
        glyphs.put("tag-friends", "\u263A");
        glyphs.put("technical_suggestion", "\u270E");
        glyphs.put("web-deselect-cover-photo", "\u25A3");
    }

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }

    public String get(String name) {
        String glyph = glyphs.get(name);
        // An unknown name, or null (which HashMap accepts), returns UNKNOWN rather than null.
        return glyph != null ? glyph : UNKNOWN;
    }
}
