// Stand-in for the platform: what an early-warning query asks for, the receiver (a user) and the warning scene.
package kd.hr.hbp.common.workbench.hr.carebless.bo;

public class EarlyWarningQueryBo {

    private long receiverId;
    private long sceneId;

    public long getReceiverId() {
        return this.receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getSceneId() {
        return this.sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }
}
