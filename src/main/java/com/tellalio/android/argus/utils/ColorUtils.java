package com.tellalio.android.argus.utils;

/** {@link com.tellalio.android.argus.common.ColorUtils} under the name some screens import. */
public class ColorUtils extends com.tellalio.android.argus.common.ColorUtils {
}
