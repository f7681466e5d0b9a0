package cn.uc.gamesdk.core.download;

import android.os.Environment;

import java.io.File;

/**
 * 下载的默认值
 */
public class DownloadConst {

    /** 默认的下载文件夹 */
    public static final String DEFAULT_FOLDER = Environment.getExternalStorageDirectory()
            + File.separator + "gamesdk" + File.separator + "download";

    /** 传入此值时文件名取自下载地址(按引用比较) */
    public static final String DEFAULT_FILE_NAME = "";
}
