/*
 * Represents one barcode history entry as a table record plus view state: the annotated fields map
 * to columns, while mDate, the decoded thumbnail and the delete-check flag live only in memory. An
 * item is built empty, from type, title and URL, or from a cursor row in a fixed column order;
 * getUrl and getOriginalData both return original_data. setDate keeps time and mDate in step, and
 * setThumbnail recycles the bitmap it replaces.
 */
package com.nhn.android.search.dao.recognition.code;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.db.TableClass;
import com.nhn.android.apptoolkit.databinder.db.TableData;
import com.nhn.android.apptoolkit.databinder.db.TableElement;

import java.util.Date;

@TableClass
public class BarcodeHistoryItem extends TableData {
		@DataElement(name="time")
		public long time;
		
		@TableElement(name="type")
		public int type=0;   // 히스토리 타입, 유니폼, 바코드 등 
		
		@TableElement(name="title")
		public String title="";
		
		@TableElement(name="original_data")
		public String original_data="";

		@TableElement(name="data1")
		public String data1="";  // 뷰에 보여줄 부가 정보1 앱 이름, 프로토콜 분류, 개인정보는 이름  
		
		@TableElement(name="data2")
		public String data2="";  // 뷰에 보여줄 부가 정보2 뭐가 필요할 수도 있디 우선 초기화값만 넣어준다. 
		
		@TableElement(name="thumbImageBinary")
		public byte [] thumbImageBinary;
		
		public Date mDate;
		private Bitmap mThumbnail = null;
		private boolean mDeleteCheck = false;

		public BarcodeHistoryItem() {
			mDate = null;
		}
		
		/**
		 * Leaves time at 0 and mDate null, so getDate returns null until setDate is called.
		 */
		public BarcodeHistoryItem(int type, String title, String url) {
			this.type = type;
			this.title = title;
			this.original_data = url;
		}
		
		public BarcodeHistoryItem(Cursor c) {
			// Reads columns by position, so the query must select original_data, time, type,
			// title, data1, data2 and the thumbnail blob in exactly that order; the blob is the
			// seventh column, index 6.
			int colidx = 0;
			original_data = c.getString(colidx++);
			time = c.getLong(colidx++);
			type = c.getInt(colidx++);
			title = c.getString(colidx++);
			data1 = c.getString(colidx++);
			data2 = c.getString(colidx++);
			byte[] img = c.getBlob(colidx);
			mDate = new Date(time);
	        // A missing blob or a decode failure leaves mThumbnail null, since any Throwable from
	        // decoding is swallowed.
	        if(img != null) {
		        try {
		        	mThumbnail = BitmapFactory.decodeByteArray(img, 0, img.length);
		        } catch (Throwable e) {
		        }
	        }
		}

		public String getAdditionalData1() {
			return data1;
		}
		
		public String getAdditionalData2() {
			return data2;
		}

		public Date getDate() {
			return mDate;
		}

		public String getOriginalData() {
			return original_data;
		}
		
		public Bitmap getThumbnail() {
			return mThumbnail;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return original_data;
		}

		public boolean isDeleteCheck() {
			return mDeleteCheck==true;
		}


		public void setAdditionalData1(String data1) {
			this.data1 = data1;
		}

		public void setAdditionalData2(String data2) {
			this.data2 = data2;
		}

		/**
		 * Reuses the existing Date when there is one; for example setDate(0) sets both time and
		 * mDate to the epoch.
		 */
		public void setDate(long date) {
			if (mDate == null)
				mDate = new Date();
			mDate.setTime(date);
			time = date;
		}

		public void setDeleteCheck(boolean mDeleteCheck) {
			this.mDeleteCheck = mDeleteCheck;
		}

		public void setOriginalData(String url) {
			this.original_data = url;
		}
		public void setThumbnail(Bitmap thumbnail) {
			// The previous bitmap is recycled before being replaced, so it must not be drawn
			// anywhere afterward.
			if ( mThumbnail != null) {
				mThumbnail.recycle();
				mThumbnail = null;
			}
			this.mThumbnail = thumbnail;
		}
		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
