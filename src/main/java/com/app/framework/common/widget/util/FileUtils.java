/*
 * Builds directory paths that end in "/", so callers can append a file name directly.
 * External-storage paths need no Context, while getCacheDir uses the Context from the second
 * constructor.
 */
package com.app.framework.common.widget.util;

import android.content.Context;
import android.os.Environment;

/**
 * description：文件存放目录（路径都以 "/" 结尾）
 */
public class FileUtils {

    private Context context;

    /**
     * 用于取 SD 卡目录（不需要 Context）
     */
    public FileUtils(boolean sdCard) {
    }

    /**
     * 用于取应用的缓存目录
     */
    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * SD 卡是否已挂载可用
     */
    public static boolean existsSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getSDCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public String getCacheDir() {
        // Needs an instance built with a Context; the boolean constructor leaves context null.
        return context.getCacheDir().getAbsolutePath() + "/";
    }
}
