/*
 * Static helpers for pixel conversion and inflating detached layouts.
 */
package com.lorvoria.guessmusic.util;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    //dp转为像素
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5, where plain truncation would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    //加载布局, 不加入父控件
    public static View inflateLayout(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }
}
