/*
 * Downloads an HTTP resource into a "<name>.ndtemp" file, picks the final name from
 * Content-Disposition, the given path or the response MIME type, then renames the temp file and
 * can compare a DigestCalculator result with an expected value. The public download entry calls
 * downloadFile, which follows one 302 by calling itself and returns a STATUS code. It reports to a
 * DownloadListener: onFileReady or onSkipped once, onProgress after each read, and onFinished
 * during cleanup. The path helpers build names that match neither an existing file nor its temp
 * file. installTrustManager and restoreDefaultSslSocketFactory replace the process-wide default
 * HTTPS socket factory.
 */
package com.nhn.android.search.download;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.nhn.android.log.Logger;
import com.nhn.android.system.SystemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FileDownloader {

    /**
     * Callbacks for one download. Only onProgress's return value is used: any value other than
     * STATUS_SUCCESS (1) stops the read loop and keeps the temp file. onFinished gets the final
     * result and the path that was written.
     */
    public interface DownloadListener {
        int onProgress(int percent, boolean indeterminate);
        void onFinished(int result, String path);
        int onFileReady(String path, String mimeType);
        int onSkipped();
    }

    /**
     * Starts with bIsRedirect false, so at most one 302 is followed.
     */
    public static int download(final String url, final String path, final String fileName, DownloadListener listener, String strTotalSha1, String bCookie) {
        return downloadFile(url, path, fileName, listener, strTotalSha1, bCookie, false);
    }

    /**
     * Returns STATUS_SUCCESS, STATUS_UNKNOWN_FAILURE or STATUS_SSL_FAILURE. Unless the call handed
     * off to a redirect, the finally block always closes the streams, checks the size and digest,
     * renames the temp file, disconnects and calls onFinished, including on early returns for bad
     * status codes.
     */
    private static int downloadFile(final String url, final String path, final String fileName, DownloadListener listener, String strTotalSha1, String bCookie, boolean bIsRedirect) {
        int result = STATUS_UNKNOWN_FAILURE;

        // Write offset and running byte count for progress. It starts at 0, so the Range header
        // below is sent only when it is above zero.
        long downloaded = 0;
        // Stays -1 when the server sends no usable Content-Length.
        long contentLength = -1;
        BufferedInputStream inputStream = null;
        RandomAccessFile outputFile = null;
        HttpURLConnection connection = null;

        // URL 끝에 &bcookie= 값이 붙어 있으면 분리해서 쿠키로 사용한다.
        String bcookie = null;
        int workingBcookieIndex = url.lastIndexOf("&bcookie=");
        String workingUrl = url;
        if (workingBcookieIndex != -1) {
            bcookie = url.substring(workingBcookieIndex + "&bcookie=".length());
            workingUrl = url.substring(0, workingBcookieIndex);
        }

        Logger.e("devlog", "url = "+workingUrl+" / path ="+path+" / listener="+listener+" / digest"+strTotalSha1+" / cookie ="+(TextUtils.isEmpty(bCookie) ? "" : "***")+"  /  isRecursive"+bIsRedirect);

        // lengthKnown is cleared by gzip, chunked or a missing length. resolveMimeType starts true
        // when the path has no extension. tempFile decides whether the temp file is renamed in
        // cleanup.
        boolean lengthKnown = true;
        boolean resolveMimeType = !hasExtension(path);
        boolean redirected = false;
        boolean tempFile = true;
        String outputPath = path;

        try {
            URL work = new URL(workingUrl);
            connection = (HttpURLConnection) work.openConnection();
            // Timeouts are in milliseconds: 20 s to connect, 30 s between reads.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            if (downloaded > 0) {
                connection.setRequestProperty("range", String.format("bytes=%s-", Long.toString(downloaded)));
            }
            // 분리한 bcookie 가 있으면 우선 사용한다.
            if (bcookie != null) {
                connection.setRequestProperty("Cookie", bcookie);
            } else if (!TextUtils.isEmpty(bCookie)) {
                connection.setRequestProperty("Cookie", bCookie);
            }
            Logger.e("", "bcookie="+(bcookie != null ? "***" : null));

            connection.connect();

            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_TEMP: {
                    String redirectUrl = connection.getHeaderField("Location");
                    connection.disconnect();
                    // The recursive call passes true as bIsRedirect, so a second 302 returns
                    // failure instead of looping. redirected is set first so that this level's
                    // finally returns at once, because the inner call has already cleaned up and
                    // notified.
                    if (bIsRedirect == false) {
                        redirected = true;
                        result = downloadFile(redirectUrl, path, fileName, listener, strTotalSha1, bCookie, redirected);
                        return result;
                    }
                    // A second 302 ends here with STATUS_UNKNOWN_FAILURE. Cleanup and onFinished
                    // still run.
                    return result;
                }
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL: {
                    if (!work.getHost().equals(connection.getURL().getHost())) {
                        URL realURL = connection.getURL();
                    }
                }
                break;
                default:
                    return result;
            }

            String transferEncoding = connection.getHeaderField("Transfer-Encoding");
            // Gzip or chunked responses make the byte count on disk differ from any header value,
            // so the final size check is skipped and progress is reported as indeterminate.
            lengthKnown = isLengthKnown(connection.getContentEncoding(), transferEncoding, lengthKnown);

            String disposition = connection.getHeaderField("Content-Disposition");
            String contentType = connection.getContentType();
            // HttpURLConnection returns -1 when the header is absent or the length exceeds
            // Integer.MAX_VALUE. The total is bytes already written plus remaining bytes.
            long remoteLength = connection.getContentLength();
            if (remoteLength == -1) {
                lengthKnown = false;
            } else {
                contentLength = downloaded + remoteLength;
            }

            // With no explicit fileName, the header's name is placed in path's parent directory
            // and made unique, falling back to path itself. resolveMimeType is forced so the
            // listener hears about the new path.
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(disposition)) {
                outputPath = getFileNameFromDisposition(path, disposition);
                outputPath = makeUniqueFilePath(outputPath != null ? outputPath : path);
                resolveMimeType = true;
            } else {
                // Otherwise the extension is replaced from Content-Type in three cases: the path
                // lacks an extension, its extension maps to no MIME type while the Content-Type is
                // known, or this call follows a redirect. Example: "/d/file" with
                // "application/pdf" becomes "/d/file.pdf", or "/d/file-1.pdf" if that name is
                // taken.
                if (resolveMimeType || isUnknownMimeType(path, contentType) || bIsRedirect) {
                    resolveMimeType = true;
                }

                if (resolveMimeType) {
                    outputPath = addExtensionFromMimeType(outputPath, contentType);
                }
            }

            inputStream = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[16 * 1024];
            // Success is assumed before opening the file so the fallback below can downgrade it.
            // The read loop only runs if it is still success.
            result = STATUS_SUCCESS;
            try {
                // Mode "rw" creates the temp file if needed, and seek places writes at the current
                // downloaded offset.
                String temp = String.format("%s.%s", outputPath, TEMP_FILE_EXT);
                outputFile = new RandomAccessFile(temp, "rw");
                outputFile.seek(downloaded);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                resolveMimeType = true;
                // 원래 경로에 파일을 만들 수 없으면 시간 기반 파일명으로 다시 시도한다.
                try {
                    // Keeps the directory and extension but uses a timestamp name. The result is
                    // null when the path has no separator or no dot, which ends the download as a
                    // failure.
                    outputPath = makeBackupFilePath(outputPath);
                    if (outputPath == null) {
                        result = STATUS_UNKNOWN_FAILURE;
                    } else {
                        String temp = String.format("%s.%s", outputPath, TEMP_FILE_EXT);
                        outputFile = new RandomAccessFile(temp, "rw");
                        outputFile.seek(downloaded);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = STATUS_UNKNOWN_FAILURE;
                }
            }

            // Called even when the temp file could not be opened, with the raw Content-Type,
            // parameters included.
            if (listener != null) {
                if (resolveMimeType) {
                    listener.onFileReady(outputPath, contentType);
                } else {
                    listener.onSkipped();
                }
            }

            if (STATUS_SUCCESS == result) {
                int read = 0;
                // Each pass writes the previous chunk and then reads the next. The first pass
                // writes 0 bytes, and the loop ends as soon as read returns -1, so every chunk is
                // written exactly once.
                while (-1 != read) {
                    outputFile.write(buffer, 0, read);
                    read = inputStream.read(buffer);
                    if (read > 0) {
                        downloaded += read;
                    }

                    if (listener != null) {
                        if (contentLength <= 0) {
                            result = listener.onProgress(0, !lengthKnown);
                        } else {
                            // Computed in long, so large files do not overflow. Example: 512000 of
                            // 2048000 bytes gives 100*512000/2048000 = 25.
                            int percent = (int) (100 * downloaded / contentLength);
                            result = listener.onProgress(percent, !lengthKnown);

                            // When the SystemInfo check is true, each progress step with a known
                            // length pauses 150 ms. InterruptedException from the sleep maps to
                            // failure below.
                            if(SystemInfo.isSlowIOGalaxy()) {
                                Thread.sleep(150);
                            }
                        }
                        // 리스너가 진행을 멈추면 임시 파일을 그대로 남긴다.
                        if (STATUS_SUCCESS != result) {
                            // The partial ".ndtemp" file is kept, and onFinished receives its path
                            // together with the listener's own return code.
                            tempFile = false;
                            break;
                        }
                    }
                }
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            result = STATUS_SSL_FAILURE;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = STATUS_UNKNOWN_FAILURE;
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = STATUS_UNKNOWN_FAILURE;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = STATUS_UNKNOWN_FAILURE;
        } finally {
            // 리다이렉트된 경우 정리는 재귀 호출에서 이미 끝났다.
            if (redirected) {
                return result;
            }
            FileInputStream isFile = null;
            try {
                // A known length that disagrees with the file size marks failure, e.g. 1000
                // expected but 600 written. This also overrides a listener's stop code when the
                // file is short. The file is still renamed.
                if (lengthKnown && outputFile != null && outputFile.length() != contentLength) {
                    result = STATUS_UNKNOWN_FAILURE;
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputFile != null) {
                    outputFile.close();
                }

                // The rename happens only when the loop was not stopped by the listener. Its
                // result is not checked.
                File tempFileHandle = new File(String.format("%s.%s", outputPath, TEMP_FILE_EXT));
                if (tempFile) {
                    if (tempFileHandle.exists()) {
                        tempFileHandle.renameTo(new File(outputPath));
                    }

                    if (strTotalSha1 != null) {
                        // The digest is computed from the renamed file. If the rename left no file
                        // there, FileNotFoundException below turns the result into failure.
                        isFile = new FileInputStream(new File(outputPath));
                        String strCalSha1 = new DigestCalculator().calculate(isFile);
                        if (!strCalSha1.equals(strTotalSha1)) {
                            result = STATUS_UNKNOWN_FAILURE;
                        }
                        isFile.close();
                    }

                } else {
                    // Lets onFinished report where the kept partial data lives.
                    outputPath = String.format("%s.%s", outputPath, TEMP_FILE_EXT);
                }

            } catch (FileNotFoundException e) {
                result = STATUS_UNKNOWN_FAILURE;
                if (isFile != null) {
                    try {
                        isFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
            } catch (IOException e) {
                result = STATUS_UNKNOWN_FAILURE;
                if (isFile != null) {
                    try {
                        isFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
            if (listener != null) {
                listener.onFinished(result, outputPath);
            }

        }
        return result;
    }

    /**
     * Returns the text after the last separator: "/a/b.txt" gives "b.txt", "b.txt" is returned
     * unchanged, and a trailing separator gives "". Empty input throws.
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            throw new IllegalArgumentException("file path can't empty.");
        }
        String fileName = filePath;
        int pos = TextUtils.lastIndexOf(filePath, File.separatorChar);
        if (pos >= 0) {
            fileName = TextUtils.substring(filePath, pos + 1, filePath.length());
        }

        return fileName;
    }

    /**
     * Matching is case-insensitive. The incoming flag is returned unchanged unless a header clears
     * it.
     */
    private static boolean isLengthKnown(String contentEncoding, String transferEncoding, boolean lengthKnown) {
        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip")) {
            lengthKnown = false;
        }
        if (!TextUtils.isEmpty(transferEncoding) && transferEncoding.toLowerCase().contains("chunked")) {
            lengthKnown = false;
        }

        return lengthKnown;
    }

    /**
     * Adds "-1", "-2" and so on before the extension until neither the name nor its ".ndtemp"
     * exists. For example, "/d/a.pdf" becomes "/d/a-1.pdf", which also avoids another download's
     * temp file.
     */
    private static String makeUniqueFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file path can't empty.");
        }

        String path = filePath;
        String prefix = path;
        String extension = "";

        if (hasExtension(path)) {
            int pos = path.lastIndexOf('.');
            prefix = path.substring(0, pos);
            extension = path.substring(pos + 1);
        }

        File f = new File(path);
        File t = new File(String.format("%s.%s", path, TEMP_FILE_EXT));
        int seq = 0;
        while (f.exists() || t.exists()) {
            path = String.format("%s-%d.%s", prefix, ++seq, extension);
            f = new File(path);
            t = new File(String.format("%s.%s", path, TEMP_FILE_EXT));
        }

        return path;
    }

    /**
     * Returns path's parent directory joined with the header's file name, or null when the header
     * or path is empty, nothing matches, the name is empty, "." or "..", or parsing throws. new
     * File(value).getName() drops any directory part, so "../../x.pdf" yields "x.pdf".
     */
    public static String getFileNameFromDisposition(String path, String disposition) {
        String resultPath = null;
        if (!TextUtils.isEmpty(disposition) && !TextUtils.isEmpty(path)) {

            String value = null;

            try {
                // "filename" may be followed by other characters before "=", so "filename*" also
                // matches. The value is either a quoted run closed by the same quote
                // (backreference 2) or unquoted text up to ";" or a newline. Example: attachment;
                // filename="report.pdf" captures "report.pdf" with its quotes.
                Pattern pattern = Pattern.compile("filename[^;=\\n]*=((['\"]).*?\\2|[^;\\n]*)");
                Matcher matcher = pattern.matcher(disposition);
                if (matcher != null && matcher.find()) {
                    if (matcher.groupCount() > 0) {
                        value = matcher.group(1);
                        if (value != null) {
                            // Strips one pair of matching outer quotes.
                            value = value.replaceAll("^(['\"])(.*)\\1$", "$2");
                        }
                        String fileName = value != null ? new File(value).getName() : null;
                        if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
                            File file = new File(path);
                            String parentDir = file.getParent();
                            resultPath = parentDir + File.separator + fileName;
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
                resultPath = null;
            }
        }
        return resultPath;
    }

    /**
     * True only when the last dot follows the last separator: "/d/file.txt" is true, "/d.x/file"
     * is false. Empty input throws.
     */
    private static boolean hasExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("file path can't empty.");
        }

        int delim = TextUtils.lastIndexOf(path, '.');
        int slash = TextUtils.lastIndexOf(path, File.separatorChar);
        return (delim >= 0 && delim > slash);
    }

    /**
     * True when the path has no dot at all. Otherwise it is true only when the text after the last
     * dot maps to no MIME type and MimeTypeMap knows mimeType, e.g. "/d/file.xyz1" with
     * "image/png".
     */
    private static boolean isUnknownMimeType(String path, String mimeType) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("file path can't empty.");
        }

        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        int pos = path.lastIndexOf('.');
        if (pos >= 0) {
            String extensionMimeType = null;
            try {
                String extension = path.substring(pos + 1);
                if (!TextUtils.isEmpty(extension)) {
                    extensionMimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                extensionMimeType = null;
            }
            return ((extensionMimeType == null) && mimeTypeMap.hasMimeType(mimeType));
        }
        return true;
    }


    private static String makeBackupFilePath(String filePath) {
        if(!TextUtils.isEmpty(filePath)) {
            String strExt;
            String strOldPath;
            // Example: "/d/a.pdf" becomes "/d/<yyyyMMdd_HHmmss>.pdf" and is then made unique. A
            // path without a separator or a dot makes substring throw, which yields null.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            try {
                strOldPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                strExt = filePath.substring(filePath.lastIndexOf('.'));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String temp = String.format("%s%s%s%s", strOldPath, File.separator, timeStamp, strExt);
            return makeUniqueFilePath(temp);
        } else {
            return null;
        }
    }


    /**
     * Example: "/d/file.bin" with "pdf" gives "/d/file.pdf", and "/d/file" with "pdf" gives the
     * same. Empty arguments throw.
     */
    private static String replaceExtension(String path, String extension) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("file path can't empty.");
        }
        if (TextUtils.isEmpty(extension)){
            throw new IllegalArgumentException("extension can't empty.");
        }

        String result = path;

        String pathPrefix = path;
        if (hasExtension(result)) {
            pathPrefix = path.substring(0, path.lastIndexOf('.'));

        }

        result = String.format("%s.%s", pathPrefix, extension);
        return result;
    }

    /**
     * Only the part before the first "; " is looked up, so "text/html; charset=UTF-8" is looked up
     * as "text/html". Unmapped or empty types get "dat". The result is made unique on disk.
     */
    private static String addExtensionFromMimeType(String path, String mimeType) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("old file path can't be empty.");
        }

        String extension = null;
        if (!TextUtils.isEmpty(mimeType)) {
            String [] tokens = mimeType.split("; ");
            if (tokens.length > 0) {
                final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                final String strMime = tokens[0];
                extension = mimeTypeMap.getExtensionFromMimeType(strMime);
            }
        }

        if (TextUtils.isEmpty(extension)) {
            extension = UNKNOWN_DEFAULT_EXT;
        }
        String newPath = replaceExtension(path, extension);
        newPath = makeUniqueFilePath(newPath);

        return newPath;
    }

    /**
     * Returns mimeType unchanged unless it is null or "doesn/matter" (any case). Otherwise the
     * type is guessed again from the URL's file name or last path segment. Any failure or empty
     * guess gives "application/octet-stream".
     */
    public static String resolveMimeType(String downloadUrl, String mimeType) {

        String resolvedMimeType = mimeType;
        if (mimeType == null || mimeType.equalsIgnoreCase("doesn/matter")){
            String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
            resolvedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        } else {
            return mimeType;
        }

        try {
            Uri u = null;

            if (downloadUrl == null){
                return "application/octet-stream";
            } else {
                u = Uri.parse(downloadUrl);
            }
            if (resolvedMimeType == null){
                if (u == null) {
                    return "application/octet-stream";
                }
                // URLUtil.guessFileName with no disposition or MIME type works from the URL alone.
                // If it returns empty, the text after the last "/" up to the next "&" is used,
                // e.g. "h/dl&x=1" gives "dl".
                String guessFilename = URLUtil.guessFileName(downloadUrl, null, null);
                if (TextUtils.isEmpty(guessFilename)){
                    int begin = downloadUrl.lastIndexOf("/");
                    int end = downloadUrl.indexOf("&", begin);
                    if (end == -1 || begin >= end) {
                        end = downloadUrl.length();
                    }
                    guessFilename = downloadUrl.substring(begin + 1, end);
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(guessFilename);
                resolvedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            } else {
                // The last path segment is used here, which leaves out the query string.
                String extension = MimeTypeMap.getFileExtensionFromUrl(u.getLastPathSegment());
                resolvedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (resolvedMimeType == null || resolvedMimeType.length() == 0){
                resolvedMimeType = "application/octet-stream";
            }
        } catch (Exception e) {
            return "application/octet-stream";
        }

        return resolvedMimeType;
    }

    /**
     * Only acts when path is a directory: it returns path joined with a guessed, unique file name,
     * or "" when downloadUrl is null. Any other path is returned as given.
     */
    public static String resolveFilePath(String downloadUrl, String path, String mimeType){
        String outputPath = path;
        File pathFile = new File(path);
        if(true == pathFile.isDirectory()) {
            if(downloadUrl == null) {
                return "";
            }

            String guessFilename = "";
            // For update links from the two fixed hosts, the last path segment is the name, and a
            // trailing "dn" is swapped for ".apk", e.g. "appdn" becomes "app.apk".
            if ((downloadUrl.startsWith("http://m.androidapp.example") || downloadUrl.startsWith("http://x.androidapp.example"))
                    && (downloadUrl.indexOf("?isupdate=") > -1)) {
                // NOTE: 인앱 업데이트 시 파일명은 downloadUrl 에서 정해진다.
                Uri u = null;
                u = Uri.parse(downloadUrl);
                guessFilename = u.getLastPathSegment();
                if(guessFilename.endsWith("dn")){
                    int len = guessFilename.length();
                    guessFilename = guessFilename.substring(0, len - 2)+".apk";
                }
            } else if(!TextUtils.isEmpty(mimeType)){
                // A non-empty mimeType argument is used verbatim as the file name.
                guessFilename = mimeType;
            } else {
                try{

                    String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
                    String urlType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    // When the URL's extension maps to no MIME type, a name is guessed from the
                    // whole URL. Otherwise the last path segment already carries a known
                    // extension.
                    if(urlType == null){

                        Uri u = null;
                        u = Uri.parse(downloadUrl);
                        if(u == null){
                            guessFilename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                        } else {
                            guessFilename = URLUtil.guessFileName(downloadUrl, null, null);
                            if (TextUtils.isEmpty(guessFilename)){
                                int begin = downloadUrl.lastIndexOf("/");
                                int end = downloadUrl.indexOf("&", begin);
                                if (end == -1 || begin >= end) {
                                    end = downloadUrl.length();
                                }
                                guessFilename = downloadUrl.substring(begin + 1, end);
                            }
                        }

                    } else {
                        Uri u = null;
                        u = Uri.parse(downloadUrl);
                        guessFilename = u.getLastPathSegment();
                    }

                } catch (Exception e){
                    guessFilename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                }
            }

            // NOTE 파일 이름이 비어 있거나 '%' 또는 '&' 가 들어 있으면 시간 기반 파일명을 사용한다.
            if (TextUtils.isEmpty(guessFilename) ||  guessFilename.indexOf('%') >= 0 || guessFilename.indexOf('&') >= 0) {
                guessFilename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            }

            try {
                outputPath = path + File.separatorChar + guessFilename;
                // If making the name unique throws, the plain joined path is returned.
                outputPath = makeUniqueFilePath(outputPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("pathFile", "ext : "+outputPath.toString());
        return outputPath;
    }


    /**
     * Values returned by downloadFile and passed to onFinished: 1 means success, 3 any other
     * failure, and 4 a TLS handshake failure.
     */
    private final static int STATUS_SUCCESS = 1;
    private final static int STATUS_UNKNOWN_FAILURE = 3;
    private final static int STATUS_SSL_FAILURE = 4;

    /**
     * "dat" is used when no extension can be found for a MIME type. "ndtemp" suffixes every
     * partial file.
     */
    private final static String UNKNOWN_DEFAULT_EXT = "dat";
    private final static String TEMP_FILE_EXT = "ndtemp";

    /**
     * Installs a TLS context as the process default for later HttpsURLConnection instances. It
     * remains in effect until restoreDefaultSslSocketFactory. Its only trust manager forwards each
     * check to the platform's default X509TrustManager. If the context cannot be built, the error
     * is printed and the default stays unchanged.
     */
    static void installTrustManager() {
        // 플랫폼 기본 신뢰 저장소로 인증서를 검증한다.
        X509TrustManager trustManager = new X509TrustManager() {
            // Initialising the factory with a null KeyStore loads the system trust store, and the
            // first X509TrustManager is returned. It is looked up again on every check, and when
            // none is found a CertificateException fails the handshake.
            private X509TrustManager getPlatformTrustManager() throws CertificateException {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager manager : factory.getTrustManagers()) {
                        if (manager instanceof X509TrustManager) {
                            return (X509TrustManager) manager;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                throw new CertificateException("no platform X509TrustManager");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                getPlatformTrustManager().checkServerTrusted(chain, type);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
                getPlatformTrustManager().checkClientTrusted(chain, type);
            }
        };

        TrustManager[] trustManagers = new TrustManager[] { trustManager };
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts back the socket factory of SSLContext.getDefault(), undoing installTrustManager for
     * connections opened afterwards.
     */
    static void restoreDefaultSslSocketFactory() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
