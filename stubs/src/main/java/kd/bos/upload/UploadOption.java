// Stand-in for the platform: how the client's upload dialog is set up (several files, title, suffixes, upload url, limits).
package kd.bos.upload;

public class UploadOption {

    private boolean multiple;
    private String title;
    private String suffix;
    private String url;
    private int limitCount;
    private long limitSize;

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }
}
