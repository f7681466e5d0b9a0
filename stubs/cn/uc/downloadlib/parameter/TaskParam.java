/* Stand-in for the download library's TaskParam (cn.uc.downloadlib), which can't be had here: what to download and where. */
package cn.uc.downloadlib.parameter;

public class TaskParam {
    /** 保存的文件夹, 以分隔符结尾 */
    public String mFilePath;
    public String mUrl;
    public String mFileName;
    public TaskParamExtra mParamExtra;

    public void setParamExtra(TaskParamExtra extra) {
        this.mParamExtra = extra;
    }
}
