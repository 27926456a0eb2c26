/*
 * Loads a special home logo and its images for a LoadCallback. load first restores the last saved
 * LogoItem from disk and requests its images, then asks LogoConnector for a fresh list. From a
 * successful result one logo is picked at random, serialized to disk and its images fetched
 * through the shared Volley queue. logoType, currentLogo and the byte and flag fields are shared
 * by the DAO listener and the four Volley listeners, and notifyResult decides from them when the
 * callback fires. A cached logo and a fresh one can each produce a callback.
 */
package com.nhn.android.search.proto;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.main.LogoConnector;
import com.nhn.android.search.dao.main.LogoConnector.LogoItem;
import com.nhn.android.search.dao.main.LogoConnector.LogoResultDoc;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Random;

public class SpecialLogoLoader
{
	public static interface LoadCallback
	{
		public void onLoaded(LogoItem logo, byte[] logoBytes, byte[] bgLogoBytes);

		public void onLoadFailed();
	}

	/**
	 * Decides which image requests startRequests sends and how many arrivals notifyResult waits
	 * for.
	 */
	private static enum SPECIAL_LOGO_TYPE
	{
		NONE, ONLY_LOGO, LOGO_AND_LOGOBG;
	}

	public static class LogoRequest extends Request<byte[]>
	{
		private final com.android.volley.Response.Listener<byte[]> listener;

		public LogoRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.listener = listener;
		}

		protected void notifyListener(byte[] response) {
			Response.Listener<byte[]> listener = this.listener;
			if (listener != null) {
				listener.onResponse(response);
			}
		}

		@Override
		protected void deliverResponse(byte[] response) {
			notifyListener(response);
		}

		@Override
		protected VolleyError parseNetworkError(VolleyError volleyError) {
			return super.parseNetworkError(volleyError);
		}

		/**
		 * Copies the body into a new array and keeps Volley's cache headers, so repeated requests
		 * for the same image URL can be answered from the queue's cache.
		 */
		@Override
		protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
			byte[] b = new byte[response.data.length];
			System.arraycopy(response.data, 0, b, 0, b.length);
			return Response.success(b, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	private LogoConnector dao = null;
	private LogoItem currentLogo = null;
	private Context context;
	private RequestQueue requestQueue;

	private byte[] logoBytes = null;

	private byte[] logoBgBytes = null;

	private boolean logoLoaded = false;

	private boolean logoBgLoaded = false;

	private boolean allLoaded = false;

	private LoadCallback callback = null;

	private SPECIAL_LOGO_TYPE logoType = SPECIAL_LOGO_TYPE.NONE;

	private DefaultDataBinder.DataBinderListener daoListener = new DefaultDataBinder.DataBinderListener() {
		// The chosen logo is kept in this listener field between results.
		private LogoItem selected = null;

		@Override
		public void onResult(int resultCode, DefaultDataBinder binder) {
			// Only HTTP 200 is handled. Any other code, a null document or a code other than 1
			// sends no callback.
			if (resultCode == 200) {
				LogoResultDoc doc = (LogoResultDoc)binder.getResultDoc();

				if (doc != null) {

					int randomIndex = 0;
					int logoCount = doc.logos.size();

					// With three logos, nextInt(3) returns 0, 1 or 2, so each is equally likely; a
					// single logo is always index 0.
					if (logoCount > 1) {
						Random rand = new Random();
						randomIndex = rand.nextInt(logoCount);
						selected = doc.logos.get(randomIndex);
					} else if (logoCount == 1) {
						selected = doc.logos.get(randomIndex);
					}

					if (doc.code == 1) {
						if (selected == null) {
							clearLogo();
							notifyResult(false);
						} else {
							// updateLogoType must run before startRequests, because startRequests
							// switches on logoType.
							if (doc.totalCount > 0 && selected.isValid()) {
								updateLogoType(selected);
								saveLogo(selected);
								startRequests(selected.img, selected.bgImg);
							} else {
								clearLogo();
								notifyResult(false);
							}
						}
					} else {
						selected = null;
						logoType = SPECIAL_LOGO_TYPE.NONE;
					}
				}
			}
		}
	};
    	 
    /**
     * Sets the flag before notifying, so a LOGO_AND_LOGOBG logo sees this image as arrived.
     */
    private Response.Listener<byte[]> logoListener = new Response.Listener<byte[]>() {
        public void handleBytes(byte[] bytes) {
            logoLoaded = true;
            
            logoBytes = bytes;
	    	notifyResult(true);
        }

        @Override
        public void onResponse(byte[] bytes) {
        	handleBytes(bytes);
        }
    };

    /**
     * Any image failure reports onLoadFailed. For LOGO_AND_LOGOBG the failed image's flag stays
     * false, so onLoaded is not reported for that round even if the other image arrives.
     */
    private Response.ErrorListener logoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        	logoBytes = null;
        	notifyResult(false);
        }
    };

    private Response.Listener<byte[]> logoBgListener = new Response.Listener<byte[]>() {
        public void handleBytes(byte[] bytes) {
        	logoBgLoaded = true;
        	
        	logoBgBytes = bytes;
        	notifyResult(true);
        }

        @Override
        public void onResponse(byte[] bytes) {
        	handleBytes(bytes);
        }
    };

    private Response.ErrorListener logoBgErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        	logoBgBytes = null;
        	notifyResult(false);
        }
    };

    public SpecialLogoLoader(Context context)
    {
    	this.context = context;
    	init();
    }

    private void saveLogo(LogoItem logo)
    {
    	currentLogo = logo;

    	File dir = getCacheDir("/main/speciallogo/");
    	if (dir != null) {
    		writeCache(dir, "specialLogo", logo);
    	}
    }

    /**
     * Both flags are reset before sending, so arrivals from an earlier round do not complete this
     * one.
     */
    private void startRequests(String logoUrl, String logoBgUrl)
    {
        logoLoaded = false;
        logoBgLoaded = false;
        switch (logoType)
        {
        case ONLY_LOGO:
            requestQueue.add(new LogoRequest(logoUrl, logoListener, logoErrorListener));
            break;
        case LOGO_AND_LOGOBG:
            requestQueue.add(new LogoRequest(logoUrl, logoListener, logoErrorListener));
            requestQueue.add(new LogoRequest(logoBgUrl, logoBgListener, logoBgErrorListener));
            break;
        case NONE:
        default:
            break;
        }
    }

    private void notifyResult(boolean success)
    {
        synchronized(this)
        {
            if (success)
            {
                switch (logoType)
                {
                case ONLY_LOGO:
                    if (callback != null) {
                    	callback.onLoaded(currentLogo, logoBytes, null);
                    }
                    break;
                case LOGO_AND_LOGOBG:
                    // Waits for both images. If the logo arrives first, logoLoaded is true and
                    // logoBgLoaded false, so nothing is reported; when the background then
                    // arrives, both are true and onLoaded gets both arrays.
                    allLoaded = logoLoaded && logoBgLoaded;
                    if (allLoaded && callback != null) {
                    	callback.onLoaded(currentLogo, logoBytes, logoBgBytes);
                    }
                    break;
                case NONE:
                default:
                    if (callback != null) {
                    	callback.onLoadFailed();
                    }
                    break;
                }
            }
            else
            {
                if (callback != null) {
                	callback.onLoadFailed();
                }
            }
        }
    }

    /**
     * When img is null, logoType keeps its previous value.
     */
    private void updateLogoType(LogoItem item)
    {
        if (item.img != null) {

	        if (item.bgImg != null) {
	            logoType = SPECIAL_LOGO_TYPE.LOGO_AND_LOGOBG;
	        } else {
	            logoType = SPECIAL_LOGO_TYPE.ONLY_LOGO;
	        }
        }

    }

    private void init()
    {
    	requestQueue = SearchApplication.getRequestQueue();
        dao = new LogoConnector();
    }

    /**
     * Removes the saved logo file and empties the special image directory.
     */
    private void clearLogo() {
    	currentLogo = null;
    	// an image of the cleared logo that arrives later is reported as a failure
    	logoType = SPECIAL_LOGO_TYPE.NONE;
    	File dir = getCacheDir("/main/speciallogo/");
    	if (dir != null) {
    		deleteCache(dir, "specialLogo");
    	}

		// 캐시로 저장된 스페셜 로고 이미지
		File cacheLogoImageDir = getCacheDir("/main/specialimage/");
		if (cacheLogoImageDir!= null) {
			if (cacheLogoImageDir.exists()) {
				File[] cachedFiles = cacheLogoImageDir.listFiles();
				if (cachedFiles != null) {
					// The files are deleted first because File.delete fails on a directory that is
					// not empty.
					for (File cachedFile : cachedFiles) {
						cachedFile.delete();
					}
				}
				cacheLogoImageDir.delete();
			}
		}
    }
    
	public File getCacheDir(String subdir)
	{
		return AppStorage.getDataDir(context, subdir);
	}

	public Object readCache(File rootDir, String cacheId)
	{
		Object result = null;
		try
		{
			// The file name is the hex hash of cacheId, the same form used by writeCache and
			// deleteCache. For example, "ab" hashes to 3105, which gives cache_obj_c21; a negative
			// hash appears in two's-complement hex.
			File file = new File(rootDir, String.format("cache_obj_%x", cacheId.hashCode()));
			FileInputStream fis = new FileInputStream(file);
			try
			{
				ObjectInputStream in = new ObjectInputStream(fis);
				// Any logged failure, including a missing file, leaves the result null.
				result = in.readObject();
				in.close();
			}
			finally
			{
				fis.close();
			}
		}
		catch (FileNotFoundException e)
		{
			Logger.e("SpecialLogoLoader", e.getMessage(), e);
		}
		catch (StreamCorruptedException e)
		{
			Logger.e("SpecialLogoLoader", e.getMessage(), e);
		}
		catch (IOException e)
		{
			Logger.e("SpecialLogoLoader", e.getMessage(), e);
		}
		catch (ClassNotFoundException e)
		{
			Logger.e("SpecialLogoLoader", e.getMessage(), e);
		}
		return result;
	}
	
	public void load()
	{
		loadCachedLogo();
		dao.loadLogo(daoListener);
	}
	
	public void setCallback(LoadCallback callback)
	{
		this.callback = callback;
	}

	public boolean writeCache(File rootDir, String cacheId, Object data)
	{
		boolean result = false;
		// Data that is not Serializable is skipped and false is returned; an existing file is
		// overwritten.
		if (data instanceof Serializable)
		{
			try
			{
				File file = new File(rootDir, String.format("cache_obj_%x", cacheId.hashCode()));
				FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(data);
				out.close();
				fos.close();
				result = true;
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int deleteCache(File rootDir, String cacheId)
	{
		// Returns 1 whenever the file existed, even if the delete then failed, and 0 otherwise or
		// on an exception.
		int result = 0;
		try
		{
			File file = new File(rootDir, String.format("cache_obj_%x", cacheId.hashCode()));
			boolean exist = file.exists();
			if (exist)
			{
				file.delete();
				result = 1;
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	public void loadCachedLogo()
	{
		LogoItem logo = null;
		File dir = getCacheDir("/main/speciallogo/");
		
		try {
			if (dir != null)
			{
				logo = (LogoItem)readCache(dir, "specialLogo");
			}
		}
		catch(Exception e)
		{
			// an unreadable cache is treated like a missing one
		}
		finally
		{
			// A valid cached logo is made current and its images are requested without writing it
			// again. Any other outcome clears the stored logo and image files.
			if (logo != null && logo.isValid())
			{
				currentLogo = logo;
				updateLogoType(logo);
				startRequests(logo.img, logo.bgImg);
			}
			else
			{
				clearLogo();
			}
		}
	}


}
