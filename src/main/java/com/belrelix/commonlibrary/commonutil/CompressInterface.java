/*
 * Callback receiving the output File when a compression finishes.
 */
package com.belrelix.commonlibrary.commonutil;

import java.io.File;

/**
 * 压缩完成回调
 * 
 */
public interface CompressInterface {

    void onSuccess(File file);

}
