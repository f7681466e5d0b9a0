/* Stand-in for the download library's ServerResourceParam (cn.uc.downloadlib), which can't be had here: one more source of a task's file. */
package cn.uc.downloadlib.parameter;

public class ServerResourceParam {
    public String mUrl;
    public int mResType;
}
