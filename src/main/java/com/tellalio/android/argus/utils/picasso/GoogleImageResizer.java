package com.tellalio.android.argus.utils.picasso;

/**
 * Asks Google's image servers for an image at the size it is shown: their addresses take an
 * "=s{longest side}" suffix, with "-c" for a centre-cropped square. Other addresses stay as they are.
 */
public final class GoogleImageResizer {

    private GoogleImageResizer() {
    }

    public static String resizeImage(String url, int longestDimension, boolean centerCrop) {
        if (url == null || longestDimension <= 0
                || !(url.contains("googleusercontent.com/") || url.contains("ggpht.com/"))) {
            return url;
        }
        int lastSlash = url.lastIndexOf('/');
        int sizeSuffix = url.indexOf('=', lastSlash);
        String base = sizeSuffix >= 0 ? url.substring(0, sizeSuffix) : url;
        return base + "=s" + longestDimension + (centerCrop ? "-c" : "");
    }
}
