// Stand-in for the platform: attachment urls that name the entity they belong to, so that the file service checks that entity's rights.
package kd.bos.form.attachment.util;

public final class AttachmentUrlUtil {

    private AttachmentUrlUtil() {
    }

    /** The url with the parameter entityNum=entity; an empty url stays as it is. */
    public static String bindEntityNumber(String url, String entityNumber) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "entityNum=" + entityNumber;
    }
}
