// Stand-in for the platform: an email to send (title, content and its MIME type, receivers).
package kd.bos.message.api;

import java.util.List;

public class EmailInfo {

    private String title;
    private String content;
    private String contentMimeType;
    private List<String> receiver;

    /** Host side: read by the mail service. */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Host side: read by the mail service. */
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Host side: read by the mail service. */
    public String getContentMimeType() {
        return this.contentMimeType;
    }

    public void setContentMimeType(String contentMimeType) {
        this.contentMimeType = contentMimeType;
    }

    /** Host side: read by the mail service. */
    public List<String> getReceiver() {
        return this.receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }
}
