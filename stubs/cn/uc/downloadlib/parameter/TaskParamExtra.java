/* Stand-in for the download library's TaskParamExtra (cn.uc.downloadlib), which can't be had here: the anti-hijack data of a task. */
package cn.uc.downloadlib.parameter;

public class TaskParamExtra {
    public int hashSize;
    public int gameId;
    /** 期望的文件大小, 大于0时校验 */
    public long fileSize;
    public String headMd5;
    public String tailCrc;
    public int contentType;
    public long downloadId;
}
