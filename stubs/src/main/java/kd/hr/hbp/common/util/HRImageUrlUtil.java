// Stand-in for the platform: full urls of stored images, under the image server of the setting standin.imageUrl.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** A path of the image service under the server's url; an empty path or a full url stays as it is. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.matches("(?i)^https?://.*")) {
            return path;
        }
        String server = System.getProperty("standin.imageUrl", "http://localhost:8080/image");
        return server.replaceFirst("/+$", "") + "/" + path.replaceFirst("^/+", "");
    }
}
