/*
 * Crops a bitmap to a region centred on its longer side. photoViewThumBitmap cuts a square whose
 * side is the shorter edge. videoThumBitmap cuts a region whose width is 1.5 times its height.
 * Both return null for null input or when creating the copy throws OutOfMemoryError, and return
 * the input itself when it is already square.
 */
package com.obbetia.intelligentrouter.common;

import android.graphics.Bitmap;
import android.util.Log;

public class ThumBitmapCut {

    /**
     * 对缩略图进行裁剪
     * 
     * @param bitmap
     * @return
     */
    public static Bitmap photoViewThumBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap javaDoBitmap = null;
        // Example: a 400x1000 bitmap gives a 400x400 square starting at y=300, and a 1000x400
        // bitmap gives a 400x400 square starting at x=300.
        try {
            // 判断裁剪模式
            if (height > width) {
                // 纵向裁剪
                // 宽度不变 从中间取1:1进行裁剪
                javaDoBitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
            } else if (height < width) {
                // 横向裁剪
                // 高度不变 从中间取1:1进行裁剪
                javaDoBitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
            } else {
                javaDoBitmap = bitmap;
            }

        } catch (OutOfMemoryError e) {

        }

        return javaDoBitmap;

    }

    /**
     * 对视频缩略图进行裁剪
     * 
     * @param bitmap
     * @return
     */
    public static Bitmap videoThumBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap javaDoBitmap = null;
        // 判断裁剪模式
        if (height > width) {
            // 纵向裁剪
            // 宽度不变 从中间取2:3进行裁剪
            int desHeight = (int) (width / 1.5);
            // Example: a 600x1000 bitmap gives desHeight 400 and margin 600, so the 600x400 region
            // starts at y=300; the result is wider than tall even though the source is portrait.
            int margin = height - desHeight;
            try {
                javaDoBitmap = Bitmap.createBitmap(bitmap, 0, margin / 2, width, desHeight);
            } catch (OutOfMemoryError e) {

            }
        } else if (height < width) {
            // 横向裁剪
            // 高度不变 从中间取3:2进行裁剪
            int desWidth = (int) (height * 1.5);
            // The cap keeps the region inside the source: 1000x600 gives 900x600 from x=50, while
            // 700x600 gives desWidth 900, capped to 700, so x is 0 and the whole image is used.
            if (desWidth > width) {
                desWidth = width;
            }
            try {
                javaDoBitmap = Bitmap.createBitmap(bitmap, (width - desWidth) / 2, 0, desWidth,
                        height);
            } catch (OutOfMemoryError e) {

            }
        } else {
            javaDoBitmap = bitmap;
        }
        Log.i("img", bitmap.getWidth() + " 前 " + bitmap.getHeight());
        if (javaDoBitmap != null) {
            Log.i("img", javaDoBitmap.getWidth() + " 后 " + javaDoBitmap.getHeight());
        }
        return javaDoBitmap;

    }
}
