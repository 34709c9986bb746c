/*
 * Detects a Binder TransactionTooLargeException and pauses briefly after it.
 * onTransactionTooLargeException sleeps 20 ms and returns true only for that exception, returning
 * false for any other.
 */
package com.qiyukf.nimlib.ipc;

import android.os.Build;
import android.os.TransactionTooLargeException;

public class RemoteExceptionHelper {

    /**
     * 处理TransactionTooLargeException
     * 判断当前版本，休眠20毫秒
     */
    public static boolean onTransactionTooLargeException(Exception e) {
        if (isTransactionTooLargeException(e)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public static boolean isTransactionTooLargeException(Exception e) {
        // TransactionTooLargeException exists only from API 15, so older releases always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return isTransactionTooLargeException15(e);
        }
        return false;
    }

    private static boolean isTransactionTooLargeException15(Exception e) {
        return e instanceof TransactionTooLargeException;
    }

}
