/*
 * Builds a multipart/form-data body from named parts, each backed by a file, an input stream or a
 * byte array, and writes it to an output stream. The constructor makes a time-based boundary and
 * puts it in the Content-Type. writeTo runs write0, which emits each part's boundary and headers,
 * then its bytes, separating parts with CRLF and ending with the closing boundary. cancel stops
 * writing between parts or chunks, and an optional ProgressListener hears start, progress and
 * finish for file and stream parts.
 */
package com.nhn.android.network;

import android.net.Uri;

import com.nhn.android.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MultipartBody extends AbstractHttpEntity
{
  public static final String MULTIPART_FORMDATA = "multipart/form-data";
  public static final String MULTIPART_MIXED = "multipart/mixed";
  public static final String WWW_URL_ENCODEDED = "";
  String boundary;
  long contentLength;
  boolean isCancel = false;
  /**
   * Set by the public constructor; when false, parts are written as raw bytes with no headers,
   * separators or closing boundary.
   */
  boolean isMultpart = false;
  String lineEnd = "\r\n";
  Vector<Part> mParts = new Vector();
  ProgressListener mProgressListener;
  String twoHyphens = "--";

  public MultipartBody()
  {
    this.contentLength = -1L;
    // The boundary is five asterisks, the millisecond clock in decimal, then five more asterisks.
    this.boundary = ("*****" + Long.toString(System.currentTimeMillis()) + "*****");
    setContentType("multipart/form-data;boundary=" + this.boundary);
    this.isMultpart = true;
  }

  public boolean addPart(String name, File file, String contentType)
  {
    if (name == null)
      return false;
    Part part = new Part(this, name, null, contentType);
    part.file = file;
    this.mParts.add(part);
    return true;
  }

  public boolean addPart(String name, InputStream inputStream, String contentType)
  {
    if (name == null)
      return false;
    Part part = new Part(this, name, null, contentType);
    part.inputStream = inputStream;
    this.mParts.add(part);
    return true;
  }

  public boolean addPart(String name, String uri)
  {
    if (name == null)
      return false;
    // The part holds the URI's query; a URI without one gives an empty part.
    String query = Uri.parse(uri).getQuery();
    this.mParts.add(new Part(this, name, (query != null ? query : "").getBytes(), null));
    return true;
  }

  public boolean addPart(String name, byte[] data, String contentType)
  {
    if (name == null)
      return false;
    this.mParts.add(new Part(this, name, data, contentType));
    return true;
  }

  /**
   * The flag is never reset: write0 checks it before each part and the copy loops check it before
   * each chunk, so after cancel no further body can be written.
   */
  public void cancel()
  {
    this.isCancel = true;
  }

  /**
   * Drops the parts without closing any input streams they hold.
   */
  public void close()
  {
    this.mParts.clear();
  }

  public void consumeContent()
    throws IOException, UnsupportedOperationException
  {
    // Throws whenever the cached length is -1, as in a freshly built body.
    if (isStreaming())
      throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
  }

  public String getBoundary()
  {
    return this.boundary;
  }

  public InputStream getContent()
    throws IOException
  {
    throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
  }

  /**
   * Always null, whatever setContentEncoding stored.
   */
  public Header getContentEncoding()
  {
    return null;
  }

  public long getContentLength()
  {
    // Computes only when the cached length is 0, then caches the result. Each part adds its header
    // bytes, its file length (if the file exists) or the stream's available bytes, and 2 for a
    // CRLF; a part whose header fails to serialize is skipped whole, and the closing boundary line
    // is added last.
    if (this.contentLength == 0L)
    {
      long length = 0L;
      for (Part part : this.mParts)
      {
        try
        {
          ByteArrayOutputStream header = new ByteArrayOutputStream(1024);
          writePartHeader(new DataOutputStream(header), part);
          length += header.size();
          if (part.file != null)
          {
            if (part.file.exists())
              length += part.file.length();
          }
          else if (part.inputStream != null)
          {
            length += part.inputStream.available();
          }
        }
        catch (IOException exception)
        {
          exception.printStackTrace();
          continue;
        }
        length += 2L;
      }
      this.contentLength = (length + (this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd).length());
    }
    return this.contentLength;
  }

  public Header getContentType()
  {
    return super.getContentType();
  }

  public boolean isChunked()
  {
    return !isRepeatable();
  }

  /**
   * With the constructor's -1 length, the entity reports itself not repeatable, and therefore
   * chunked and streaming.
   */
  public boolean isRepeatable()
  {
    return this.contentLength != -1L;
  }

  public boolean isStreaming()
  {
    return !isRepeatable();
  }

  public void setChunked(boolean chunked)
  {
    super.setChunked(chunked);
  }

  public void setContentType(String value)
  {
    super.setContentType(value);
  }

  public void setProgressListener(ProgressListener progressListener)
  {
    this.mProgressListener = progressListener;
  }

  // Returns -1 when every part was written, 0 when writing was cancelled.
  public long write0(OutputStream stream)
    throws IOException
  {
    DataOutputStream output = new DataOutputStream(stream);
    boolean first = true;
    for (Part part : this.mParts)
    {
      if (this.isCancel)
        break;
      // A CRLF goes before every part except the first, ending the previous part's data.
      if (this.isMultpart && !first)
        output.writeBytes(this.lineEnd);
      first = false;
      // A file wins over data, and data over a stream, when a part holds more than one; a part
      // with none writes only its separator.
      if (part.file != null)
        writeFile(output, part);
      else if (part.data != null)
        writeBytes(output, part);
      else if (part.inputStream != null)
        writeStream(output, part);
    }
    // On cancel this returns before the closing boundary and before flushing.
    if (this.isCancel)
      return 0L;
    if (this.isMultpart)
    {
      // This CRLF ends the last part's data; the final line is --boundary-- followed by CRLF.
      output.writeBytes(this.lineEnd);
      output.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd);
    }
    output.flush();
    return -1L;
  }

  public long writeBytes(DataOutputStream output, Part part)
    throws IOException
  {
    if (this.isMultpart)
      writePartHeader(output, part);
    output.write(part.data);
    return 0L;
  }

  /**
   * The header is written only after the file opens, so a missing file throws before any of this
   * part is sent. Example: a 10000-byte file is read as 4096, 4096 and 1808 bytes, with progress
   * at 4096, 8192 and 10000; onFinish runs even after a cancel, and the expected size is returned,
   * not the count written.
   */
  public long writeFile(DataOutputStream output, Part part)
    throws IOException
  {
    FileInputStream input = new FileInputStream(part.file);
    long size = input.available();
    if (this.isMultpart)
      writePartHeader(output, part);
    long written = 0L;
    byte[] buffer = new byte[4096];
    try
    {
      if (this.mProgressListener != null)
        this.mProgressListener.onStart(size, part.name, part);
      while ((size > written) && (!this.isCancel))
      {
        int read = input.read(buffer, 0, 4096);
        Logger.d("Multipart", "Write=" + read);
        if (read <= 0)
        {
          output.flush();
          break;
        }
        written += read;
        output.write(buffer, 0, read);
        if (this.mProgressListener != null)
          this.mProgressListener.onProgress(written, part.name, part);
      }
      if (this.mProgressListener != null)
        this.mProgressListener.onFinish(part.name, part);
    }
    finally
    {
      input.close();
    }
    Logger.d("Multipart", "size=" + size);
    return size;
  }

  public long writePartHeader(DataOutputStream output, Part part)
    throws IOException
  {
    output.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
    if (part.file != null)
    {
      // Only the text after the last '/' in the name is used as the filename.
      String[] segments = part.file.getName().split("/");
      output.writeBytes("Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + segments[(-1 + segments.length)] + "\"" + this.lineEnd);
    }
    else
    {
      // Non-file parts get an attachment disposition and the literal filename null.
      output.writeBytes("Content-Disposition: form-data;attachment; name=\"" + part.name + "\"; filename=\"null\"" + this.lineEnd);
    }
    if (part.contentType != null)
      output.writeBytes("Content-Type: " + part.contentType + this.lineEnd);
    output.writeBytes(this.lineEnd);
    return 0L;
  }

  /**
   * Stops once the bytes available() reported at the start have been copied, and leaves the stream
   * open; a stream of exactly 5000 bytes goes out as 4096 then 904.
   */
  public long writeStream(DataOutputStream output, Part part)
    throws IOException
  {
    if (this.isMultpart)
      writePartHeader(output, part);
    long size = part.inputStream.available();
    long written = 0L;
    byte[] buffer = new byte[4096];
    if (this.mProgressListener != null)
      this.mProgressListener.onStart(size, part.name, part);
    while ((size > written) && (!this.isCancel))
    {
      int read = part.inputStream.read(buffer, 0, 4096);
      if (read <= 0)
        break;
      written += read;
      output.write(buffer, 0, read);
      if (this.mProgressListener != null)
        this.mProgressListener.onProgress(written, part.name, part);
    }
    if (this.mProgressListener != null)
      this.mProgressListener.onFinish(part.name, part);
    return 0L;
  }

  /**
   * The result of write0 is dropped, so a cancelled write returns normally.
   */
  public void writeTo(OutputStream stream)
    throws IOException
  {
    write0(stream);
  }
}
