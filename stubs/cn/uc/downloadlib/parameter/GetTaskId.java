/* Stand-in for the download library's GetTaskId (cn.uc.downloadlib), which can't be had here: receives the id of a created task. */
package cn.uc.downloadlib.parameter;

public class GetTaskId {
    private long taskId = -1;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
