/*
 * Applies a bsdiff patch to an old file with the jbsdiff library to produce a new file, and
 * reports success as a boolean.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.log.Logger;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/**
 * 增量包(bsdiff格式)的合并
 */
public class SdkResPatch {

    private static final String TAG = "SdkResPatch";

    /**
     * 用oldFile和patchFile生成newFile
     * 
     * @return 合并成功为true
     */
    public static boolean applyPatch(String oldFile, String newFile, String patchFile) {
        try {
            // oldFile and patchFile are read, and the result is written to newFile.
            FileUI.patch(new File(oldFile), new File(newFile), new File(patchFile));
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "applyPatch", "合并失败:" + e.getMessage());
            // Any failure deletes newFile so that a partly written output does not remain. The
            // result of delete is ignored.
            new File(newFile).delete();
            return false;
        }
    }
}
