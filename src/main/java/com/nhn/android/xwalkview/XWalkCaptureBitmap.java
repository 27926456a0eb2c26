/*
 * Captures what an XWalkWebView shows as a Bitmap. When the XWalk class can be loaded, it reads
 * the TextureView found in the view tree; otherwise it draws the view into a new ARGB_8888 canvas.
 * captureToPdf repeats that capture and writes the bitmap as a one-page PDF at the given path.
 * getPNGBytes encodes any bitmap to bytes in memory.
 */
package com.nhn.android.xwalkview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class XWalkCaptureBitmap {
	public static Bitmap captureImage(XWalkWebView view) {
		Bitmap bitmap= null;
		
		if (view != null) {
			boolean hasXWalkLib = false;		
			
			// XWalkWebView인지 판단. (declaration만으로는 체크 안됩니다. )
			try {
				// A ClassNotFoundException is caught below and leaves the flag false, which
				// selects the draw-into-canvas path.
				Class.forName("org.xwalk.core.XWalkView");
				hasXWalkLib = true;
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
			
			if (hasXWalkLib) {
				// XWalkWebView인 경우, XWalk의 TextureView를 
				// 찾아서 getBitmap을 얻어온다. 
				try {
					 // If no matching TextureView is found, the call on its result throws, the
					 // catch prints it and the method returns null.
					 TextureView textureView = findXWalkTextureView(view);
					 bitmap = textureView.getBitmap();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			} else {
				// 안드로이드 WebView일 경우
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
				// The bitmap above takes the view's current size, and createBitmap rejects a zero
				// width or height, so the view must already be laid out.
				Canvas c = new Canvas(bitmap);
				view.draw(c);
			}

			
		}
		return bitmap;
	}
	
	/**
	 * Returns true only after the page has been written to the file; a null view or any exception
	 * while opening, drawing or writing gives false.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean captureToPdf(XWalkWebView view, String path) {
		
		if (view != null) {
			boolean hasXWalkLib = false;		
			
			// XWalkWebView인지 판단. (declaration만으로는 체크 안됩니다. )
			try {
				Class.forName("org.xwalk.core.XWalkView");
				hasXWalkLib = true;
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
			
			Bitmap bitmap;
			if (hasXWalkLib) {
				// XWalkWebView인 경우, XWalk의 TextureView를 
				// 찾아서 getBitmap을 얻어온다. 
				bitmap= null;
				try {
					 TextureView textureView = findXWalkTextureView(view);
					 bitmap = textureView.getBitmap();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			} else {
				// 안드로이드 WebView일 경우
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				view.draw(c);
			}

			FileOutputStream fos = null;
			PdfDocument document = null;
			try {
				fos = new FileOutputStream(new File(path));
				int pageWidth, pageHeight;
				pageWidth = bitmap.getWidth();
				pageHeight = bitmap.getHeight();
	
				// PDF 문서 만들기
				document = new PdfDocument();
				// The page size equals the bitmap's pixel size, which PdfDocument reads as points,
				// so a 1080x1920 capture becomes a 1080x1920-point page numbered 1.
				PageInfo pageInfo = new PageInfo.Builder(pageWidth, pageHeight, 1).create();
				Page page = document.startPage(pageInfo);
	
				// 페이지의 canvas에 bitmap 그리기
				page.getCanvas().drawBitmap(bitmap, 0, 0, null);
				document.finishPage(page);

				document.writeTo(fos);
				document.close();
				// Clearing the reference keeps finally from closing the document a second time;
				// the return still runs finally, which closes the stream.
				document = null;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (document != null) {
					document.close();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first TextureView whose parent's class string contains
	 * "XWalk", or null if there is none; a TextureView under any other parent is passed over.
	 */
	public static TextureView findXWalkTextureView(ViewGroup viewGroup) {
	    int count = viewGroup.getChildCount();
	    for (int i=0; i<count; i++) {
	        View v = viewGroup.getChildAt(i);
	        if (v instanceof TextureView) {
	        	if (v.getParent().getClass().toString().contains("XWalk")) {
	        		return (TextureView)v;
	        	}
	        } else if (v instanceof ViewGroup) {
	        	TextureView textureView = findXWalkTextureView((ViewGroup)v);
	        	if (textureView != null) {
	        		return textureView;
	        	}
	         }
	    }
	    return null; 
	}

	
	/**
	 * PNG is lossless, so Bitmap.compress ignores quality here, and the whole image is buffered in
	 * memory.
	 */
	public static byte[] getPNGBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        return stream.toByteArray();
	} 

}
