/*
 * Holds one notice record whose fields are filled through setters, mostly as raw strings, and
 * carries it between Android components as a Parcelable or through Java serialization.
 * writeToParcel and the CREATOR's createFromParcel form a matched pair: they write and read the
 * same eighteen values in the same fixed order, so any field added or reordered in one must change
 * identically in the other. The numeric fields seq and type are set from text and parsed on
 * assignment.
 */
package com.nhn.android.navernotice;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.io.Serializable;

public class NaverNoticeData implements Parcelable, Serializable {
   /**
    * The framework calls this static creator to rebuild instances from a parcel; being static, it
    * is not part of the serialized state.
    */
   public static final Creator<NaverNoticeData> CREATOR = new Creator<NaverNoticeData>() {
      // Reads the fields back in the order writeToParcel writes them.
      public NaverNoticeData createFromParcel(Parcel parcel) {
         NaverNoticeData data = new NaverNoticeData();
         data.seq = parcel.readInt();
         data.type = parcel.readInt();
         data.closeOPT = parcel.readString();
         data.provide = parcel.readString();
         data.title = parcel.readString();
         data.content = parcel.readString();
         data.body = parcel.readString();
         data.linkURL = parcel.readString();
         data.updateVersion = parcel.readString();
         data.required = parcel.readString();
         data.updateVersionName = parcel.readString();
         data.osVersion = parcel.readString();
         data.expsStartDate = parcel.readString();
         data.expsEndDate = parcel.readString();
         data.expsStartTime = parcel.readString();
         data.expsEndTime = parcel.readString();
         data.appstoreYn = parcel.readString();
         // readValue yields a Boolean that is auto-unboxed into the primitive field, so this
         // relies on the matching writeValue having written a non-null Boolean.
         data.validNotice = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
         return data;
      }

      // Returns an array of nulls sized for the framework to fill when a parcel holds an array of
      // these records.
      public NaverNoticeData[] newArray(int size) {
         return new NaverNoticeData[size];
      }
   };
   private String appstoreYn;
   private String body;
   private String closeOPT;
   private String content;
   private String expsEndDate;
   private String expsEndTime;
   private String expsStartDate;
   private String expsStartTime;
   private String linkURL;
   private String osVersion;
   private String provide;
   private String required;
   private int seq;
   private String title;
   private int type;
   private String updateVersion;
   private String updateVersionName;
   /**
    * The only field kept as a primitive boolean rather than text; it stays false until
    * setValidNotice is called.
    */
   private boolean validNotice;

   /**
    * Zero signals that the parcel holds no file descriptors or other special objects.
    */
   public int describeContents() {
      return 0;
   }

   public String getAppStoreYN() {
      return this.appstoreYn;
   }

   public String getBody() {
      return this.body;
   }

   public String getCloseOPT() {
      return this.closeOPT;
   }

   public String getContent() {
      return this.content;
   }

   public String getExpsEndDate() {
      return this.expsEndDate;
   }

   public String getExpsEndTime() {
      return this.expsEndTime;
   }

   public String getExpsStartDate() {
      return this.expsStartDate;
   }

   public String getExpsStartTime() {
      return this.expsStartTime;
   }

   public String getLinkURL() {
      return this.linkURL;
   }

   public String getOsVersion() {
      return this.osVersion;
   }

   public String getProvide() {
      return this.provide;
   }

   public String getRequired() {
      return this.required;
   }

   public int getSeq() {
      return this.seq;
   }

   public String getTitle() {
      return this.title;
   }

   public int getType() {
      return this.type;
   }

   public String getUpdateVersion() {
      return this.updateVersion;
   }

   public String getUpdateVersionName() {
      return this.updateVersionName;
   }

   public boolean getValidNotice() {
      return this.validNotice;
   }

   public void setAppStoreYN(String appstoreYn) {
      this.appstoreYn = appstoreYn;
   }

   public void setBody(String body) {
      this.body = body;
   }

   public void setCloseOp(String closeOPT) {
      this.closeOPT = closeOPT;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public void setExpsEndDate(String expsEndDate) {
      this.expsEndDate = expsEndDate;
   }

   public void setExpsEndTime(String expsEndTime) {
      this.expsEndTime = expsEndTime;
   }

   public void setExpsStartDate(String expsStartDate) {
      this.expsStartDate = expsStartDate;
   }

   public void setExpsStartTime(String expsStartTime) {
      this.expsStartTime = expsStartTime;
   }

   public void setLinkURL(String linkURL) {
      this.linkURL = linkURL;
   }

   public void setOsVersion(String osVersion) {
      this.osVersion = osVersion;
   }

   public void setProvide(String provide) {
      this.provide = provide;
   }

   public void setRequired(String required) {
      this.required = required;
   }

   /**
    * Integer.parseInt turns "42" into 42 but throws NumberFormatException on null, empty, " 42" or
    * any non-numeric text, leaving seq unchanged.
    */
   public void setSeq(String seq) {
      this.seq = Integer.parseInt(seq);
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Parsed the same way as seq, so a non-numeric type string throws NumberFormatException before
    * anything is stored.
    */
   public void setType(String type) {
      this.type = Integer.parseInt(type);
   }

   public void setUpdateVersion(String updateVersion) {
      this.updateVersion = updateVersion;
   }

   public void setUpdateVersionName(String updateVersionName) {
      this.updateVersionName = updateVersionName;
   }

   public void setValidNotice(boolean validNotice) {
      this.validNotice = validNotice;
   }

   /**
    * Only the sequence number is shown, which keeps log output short but means two records with
    * the same seq print identically.
    */
   public String toString() {
      return "Seq: " + this.seq;
   }

   /**
    * flags is ignored; the two ints come first, then the sixteen strings, and the boolean last,
    * exactly as createFromParcel expects.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.seq);
      parcel.writeInt(this.type);
      parcel.writeString(this.closeOPT);
      parcel.writeString(this.provide);
      parcel.writeString(this.title);
      parcel.writeString(this.content);
      parcel.writeString(this.body);
      parcel.writeString(this.linkURL);
      parcel.writeString(this.updateVersion);
      parcel.writeString(this.required);
      parcel.writeString(this.updateVersionName);
      parcel.writeString(this.osVersion);
      parcel.writeString(this.expsStartDate);
      parcel.writeString(this.expsEndDate);
      parcel.writeString(this.expsStartTime);
      parcel.writeString(this.expsEndTime);
      parcel.writeString(this.appstoreYn);
      // writeValue writes a type tag before the boxed boolean, which is why the reader must use
      // readValue rather than a primitive read.
      parcel.writeValue(this.validNotice);
   }
}
