/* Stand-in for the download library's Constant (cn.uc.downloadlib), which can't be had here. */
package cn.uc.downloadlib.parameter;

public class Constant {

    public static class ResourceType {
        public static final int RES_TYPE_HTTPS = 1;
    }
}
