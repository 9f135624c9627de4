package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/** The glyphs of the Material Design icons the screens show, in the app's icon font, by name. */
public final class MaterialDesignIconMap {

    private static final MaterialDesignIconMap INSTANCE = new MaterialDesignIconMap();

    private final Map<String, String> glyphs = new HashMap<>();

    private MaterialDesignIconMap() {
        glyphs.put("arrow_left", "\u2190");
        glyphs.put("map_marker", "\u25CE");
    }

    public static MaterialDesignIconMap getInstance() {
        return INSTANCE;
    }

    public String get(String name) {
        String glyph = glyphs.get(name);
        return glyph != null ? glyph : ArgusIconMap.UNKNOWN;
    }
}
