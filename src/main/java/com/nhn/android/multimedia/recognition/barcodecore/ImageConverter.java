/*
 * Prepares images and raw frames for a barcode reader. Three methods draw a rotated, cropped
 * window of a bitmap onto a new canvas: grayscale, color, or color and scaled. Two regroup packed
 * 4:2:2 YUV bytes into separate Y, U and V planes. Two rotate a whole bitmap and then cut a region
 * or a horizontal strip from it. All methods are static and share no state, and each catches every
 * Throwable, so callers must expect null or, in some methods, a partial result.
 */
package com.nhn.android.multimedia.recognition.barcodecore;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageConverter {
    
    /**
     * Rotation places the turned image with its top-left at the origin, then the offset moves the
     * wanted window onto the imageWidth x imageHeight canvas. The zero-saturation filter removes
     * color while drawing. If a failure comes after allocation, the blank or partly drawn bitmap
     * is returned; otherwise null is returned.
     */
    public static Bitmap convert_ColorBitmap_GrayScale(Bitmap srcImage, int offsetx, int offsety, int imageWidth, int imageHeight, int rotation) {
        Bitmap grayBitmap = null;
        try {
            Config config = srcImage.getConfig();
            // getConfig reports null for formats without a public Config, and createBitmap needs
            // one, so RGB_565 is used instead.
            if (config == null) {
                config = Bitmap.Config.RGB_565;
            }
            grayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
            Canvas c = new Canvas(grayBitmap);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            Matrix matrix = new Matrix();
            
            // On a W x H source, the translate and the turn about (H, 0) send (x, y) to (H - y,
            // x), filling an H-wide, W-tall area from the origin. 180 gives (W - x, H - y), and
            // 270 gives (y, W - x). Any other value leaves the image unturned.
            switch (rotation) {
                case 90:
                    matrix.postTranslate(srcImage.getHeight(), 0);
                    matrix.postRotate(rotation, srcImage.getHeight(), 0);               
                    break;
                case 180:
                    matrix.postTranslate(-srcImage.getWidth(), -srcImage.getHeight());
                    matrix.postRotate(rotation, 0, 0);
                    break;
                case 270:
                    matrix.postTranslate(-srcImage.getWidth(), 0);
                    matrix.postRotate(rotation, 0, 0);                  
                    break;
            }
        
            // The offset is in rotated coordinates: with offset (100, 50), the rotated point (100,
            // 50) lands on the canvas's top-left pixel.
            matrix.postTranslate(-offsetx, -offsety);
            
            c.drawBitmap(srcImage, matrix, paint);
        } catch (Throwable e) {
        }

        return grayBitmap;
    }    
    
    /**
     * Uses the same matrix and cropping as the grayscale version but draws with a plain paint, so
     * colors are kept.
     */
    public static Bitmap convert_ColorBitmap_Normal(Bitmap srcImage, int offsetx, int offsety, int imageWidth, int imageHeight, int rotation) {
        Bitmap normalBitmap = null;
        try {
            Config config = srcImage.getConfig();
            if (config == null) {
                config = Bitmap.Config.RGB_565;
            }
            normalBitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
            Canvas c = new Canvas(normalBitmap);
            Paint paint = new Paint();
           
            Matrix matrix = new Matrix();
            switch (rotation) {
                case 90:
                    matrix.postTranslate(srcImage.getHeight(), 0);
                    matrix.postRotate(rotation, srcImage.getHeight(), 0);               
                    break;
                case 180:
                    matrix.postTranslate(-srcImage.getWidth(), -srcImage.getHeight());
                    matrix.postRotate(rotation, 0, 0);
                    break;
                case 270:
                    matrix.postTranslate(-srcImage.getWidth(), 0);
                    matrix.postRotate(rotation, 0, 0);                  
                    break;
            }
            
            matrix.postTranslate(-offsetx, -offsety);
            
            c.drawBitmap(srcImage, matrix, paint);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return normalBitmap;
    }  
 
    public static Bitmap convert_ColorBitmap_Normal_Scale(Bitmap srcImage, int offsetx, int offsety, int imageWidth, int imageHeight, int rotation, float scale) {
        Bitmap scaledBitmap = null;
        try {
            Config config = srcImage.getConfig();
            if (config == null) {
                config = Bitmap.Config.RGB_565;
            }
            scaledBitmap = Bitmap.createBitmap((int)(imageWidth * scale), (int)(imageHeight * scale), config);
            Canvas c = new Canvas(scaledBitmap);
            Paint paint = new Paint();
           
            Matrix matrix = new Matrix();
            switch (rotation) {
                case 90:
                    matrix.postTranslate(srcImage.getHeight(), 0);
                    matrix.postRotate(rotation, srcImage.getHeight(), 0);               
                    break;
                case 180:
                    matrix.postTranslate(-srcImage.getWidth(), -srcImage.getHeight());
                    matrix.postRotate(rotation, 0, 0);
                    break;
                case 270:
                    matrix.postTranslate(-srcImage.getWidth(), 0);
                    matrix.postRotate(rotation, 0, 0);                  
                    break;
            }
            matrix.postTranslate(-offsetx, -offsety);
            // Scaling comes after the offset, so the window is shrunk from its own corner; at
            // scale 0.5, a 640 x 480 window fills a 320 x 240 canvas.
            matrix.postScale(scale, scale);
            c.drawBitmap(srcImage, matrix, paint);
        } catch (Throwable e) {
        }

        return scaledBitmap;
    }  

    /**
     * @Discription UYVY 포맷 --> YUV 4:2:2 포맷으로 컨버전
     */
    public static byte[] convert_UYVY_YUV422(byte[] data, byte[] g_conversionData, int mWidth, int mHeight) {
        //Cb, Y0, Cr, Y1       
        //Y0, Cb, Y1, Cr
        //Y    
        //Cb 
        //Cr
        
        try {
            // The output holds a Y plane of pixelNum bytes, then U from index pixelNum and V from
            // pixelNum*3/2, each pixelNum/2 bytes, for 2 bytes per pixel.
            int pixelNum = mWidth * mHeight;
            byte[] newData = null;
            
            // The caller's buffer is reused only when it holds at least 2 bytes per pixel, so
            // callers must use the returned array.
            if (data == null || data.length < pixelNum * 2)
                newData = new byte[pixelNum*2];
            else
                newData = data;
            
            // Input comes in four-byte pairs U Y0 V Y1: Y at odd offsets, chroma at even ones,
            // with even pixels carrying U and odd pixels V. For 4 pixels, Y comes from bytes 1, 3,
            // 5, 7, U from 0 and 4 into indices 4 and 5, and V from 2 and 6 into indices 6 and 7.
            for (int i = 0 ; i < pixelNum ; i++) {              
                newData[i] = g_conversionData[i*2+1];   //Y
                if (i%2 == 0)
                    newData[pixelNum + i/2] = g_conversionData[i*2];   //U
                else
                    newData[pixelNum*3/2 + i/2] = g_conversionData[i*2];   //V
            }

            return newData;
        } catch (Throwable e) {
            // A short input array throws here and yields null, though the reused buffer may
            // already be partly overwritten.
            return null;        
        }
    } 
    
    /**
     * @FuncName YUV인코딩 채널 별로 끝어모으기
     */
    public static byte[] convert_YUY2_YUV422(byte[] data, byte[] g_conversionData, int mWidth, int mHeight) {
        //Cb, Y0, Cr, Y1       
        //Y0, Cb, Y1, Cr
        //Y    
        //Cb 
        //Cr
        
        try {
            int pixelNum = mWidth * mHeight;
            byte[] newData = null;
            
            if (data == null || data.length < pixelNum * 2)
                newData = new byte[pixelNum*2];
            else
                newData = data;
            
            // Pairs are packed Y0 U Y1 V, so Y comes from even offsets and chroma from odd ones.
            // For 4 pixels, Y comes from bytes 0, 2, 4, 6, U from 1 and 5, and V from 3 and 7.
            for (int i = 0 ; i < pixelNum ; i++) {              
                newData[i] = g_conversionData[i*2]; //y
                
                if (i%2 == 0)
                    newData[pixelNum + i/2] = g_conversionData[i*2+1]; //u
                else
                    newData[pixelNum*3/2 + i/2] = g_conversionData[i*2+1]; //v
            }

            return newData;
        } catch (Throwable e) {
            return null;        
        }
    } 
    
    /**
     * Turns the whole bitmap about its center, then cuts the w x h region at (left, top), measured
     * in the turned image. Any failure, such as a region outside that image, yields null.
     */
    public static Bitmap cutScale_ColorBitmap(
            Bitmap bitmap, 
            int left, 
            int top,
            int w,  
            int h, 
            int orientation){
        
        Bitmap ret = null;
        
        try 
        {
            Matrix matrix = new Matrix();
            int vw = bitmap.getWidth();
            int vh = bitmap.getHeight();
            
            switch (orientation) {
                case 90:
                case 180:
                case 270:
                    // createBitmap with a matrix sizes its result to the transformed bounds, so
                    // turning a 1280 x 720 image by 90 gives 720 x 1280.
                    matrix.postRotate(orientation, vw / 2, vh / 2);
                    break;                  
                default:
                    break;
            }
            
            Bitmap source = bitmap;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, vw, vh, matrix, true);
            
            matrix = new Matrix();
            int imageSize = 960;
            // Only when the crop's shorter side exceeds 960 is it scaled so that side becomes 960;
            // a 1920 x 1080 crop comes out about 1706 x 960.
            if (Math.min(w, h) > imageSize) {
                float ratio = (float)imageSize / (float)Math.min(w, h);
                matrix.setScale(ratio, ratio, 0, 0);
            }
            
            // 이미지 크룹
            Bitmap cutBitmap = Bitmap.createBitmap(bitmap, left, top, w, h, matrix, true);
            
            ret = cutBitmap;
            
            // createBitmap can return its input unchanged, so the intermediate is recycled only if
            // it is neither the result nor the caller's bitmap.
            if (bitmap != ret && bitmap != source)
                bitmap.recycle();
        }
        catch (Throwable e) {
            e.printStackTrace();
            ret = null;
        }
        
        return ret;
    }

    
    
    /**
     * Turns the bitmap and, if needed, shrinks it, then cuts a full-width horizontal strip whose
     * top and height are fractions of the turned width.
     */
    public static Bitmap rotateCutVertical_ColorBitmap(
            Bitmap bitmap,
            float baseHorizontalRatio,
            float baseVerticalRatio,
            int orientation){
        
        Bitmap ret = null;
        
        try 
        {
            Config config = bitmap.getConfig();
            
            if(config == null)
                config = Config.RGB_565;
            
            int vw = bitmap.getWidth();
            int vh = bitmap.getHeight();
            Matrix  matrix = new Matrix();           
            
            switch (orientation) {
                case 90:
                case 180:
                case 270:
                    matrix.postRotate(orientation, vw / 2, vh / 2);
                    break;                  
                default:
                    break;
            }
            
            int maxSize = 960;
            // Scaling about the center brings the shorter side down to 960, so a 1920 x 1080
            // source becomes about 1706 x 960.
            if (Math.min(vw, vh) > maxSize) {
                float ratio = (float)maxSize / (float)(Math.min(vw, vh));
                matrix.postScale(ratio, ratio, vw / 2, vh / 2);
            }           
            
            Bitmap source = bitmap;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, vw, vh, matrix, true);
            // on a later failure the rotated bitmap is returned
            ret = bitmap;
            vw = bitmap.getWidth();
            vh = bitmap.getHeight();
            
            // Both ratios divide the width, not the height. For a 960 x 1280 image,
            // baseVerticalRatio 4 and baseHorizontalRatio 2 give rows 240 through 719.
            int startVerticalY = (int)(vw / baseVerticalRatio);
            int cutVerticalHeight = (int)(vw / baseHorizontalRatio);
            
            Bitmap cutBitmap = Bitmap.createBitmap(bitmap, 0, startVerticalY,
                    vw, cutVerticalHeight);
            
            ret = cutBitmap;
            
            if (bitmap != ret && bitmap != source)
                bitmap.recycle();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        
        return ret;
    } 
    
}
