/*
 * Fetches the realtime rank list over HTTP with Retrofit and flattens the JSON into a keyword list
 * reported through RankCallback. fetchRank signs the fixed rank URL, enqueues the request and
 * returns at once, so results arrive later through onSuccess or onError. ERROR supplies the
 * numeric codes carried in broadcast extras, and its getCode maps them back. isRecent compares a
 * GMT date string from the server against a local timestamp.
 */
package com.nhn.android.search.ui.widget.service;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.api.security.client.MACManager;
import com.nhn.android.data.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class RealtimeRankAPI {

	public static interface RankApi {
		OkHttpClient client = new OkHttpClient.Builder().build();

		Retrofit retrofit = new Retrofit.Builder().baseUrl("http://rank.example/").client(client)
				.addConverterFactory(GsonConverterFactory.create()).build();

		@GET
		Call<ResponseBody> getRank(@Url String url);

	}

	/**
	 * Codes 1 to 4 travel as the ERROR int extra; any other value, such as the default 0, maps to
	 * no error.
	 */
	public static enum ERROR {
		
		ERROR_TS(1),
		ERROR_SERVER(2),
		ERROR_DATA(3),
		ERROR_NETWORK(4);
		
		int code; 
		
		ERROR(int code){
			this.code = code;
		}
		
		/**
		 * e.g. 3 gives ERROR_DATA; any value outside 1 to 4, including 0, gives null.
		 */
		public static ERROR getCode(int errorCode){
			ERROR result = null;
	    	switch(errorCode) {
	    	case 1:
	    		result = ERROR_TS;
	    		break;
	    	case 2:
	    		result = ERROR_SERVER;
	    		break;
	    	case 3:
	    		result = ERROR_DATA;
	    		break;
	    	case 4:
	    		result = ERROR_NETWORK;
	    		break;
	    		
	    	default:
	    		break;
	    	}
	    	
			return result;
	    }
		
		public int getCode(){
			return code;
		}
	}
	
	private final static String rankUrl = ServerConfig.mobileApiUrl + "/" + "mobileapps/main/rank.json"
			+ "?frm=mobileapp";

	/**
	 * Returns true once the request is enqueued, not when it succeeds; it returns false only if
	 * signing or building the call threw, and in that case the callback is never called.
	 */
	public static boolean fetchRank(final RankCallback callback) {
		boolean fetched = false;
		try {

			final String encUrl = MACManager.getEncryptUrl(rankUrl);

			RankApi.retrofit.create(RankApi.class).getRank(encUrl)
					.enqueue(new Callback<ResponseBody>() {

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable throwable) {
							
							// Transport failures are reported as server errors, not network
							// errors.
							callback.onError(ERROR.ERROR_SERVER);
						}

						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							try {
								if(!response.isSuccessful()){
									callback.onError(ERROR.ERROR_SERVER);
									return;
								}
								
								ArrayList<String> keywords = null;
								// The body is read whole as UTF-8 and parsed by hand into
								// RankResponse.
								final String responseBody = new String(response.body().bytes(), "UTF-8");
								Gson gson = new GsonBuilder().create();
								RankResponse res = gson.fromJson(responseBody,
										RankResponse.class);

								List<RankResponse.RankGroup> rankList = res.getRankList();

								// Keywords from all groups are flattened in order, skipping null
								// or empty words, e.g. groups [[a, ""], [b]] give [a, b]. No
								// groups, or groups with no usable words, both yield ERROR_DATA.
								if (rankList != null && rankList.size() > 0) {
									keywords = new ArrayList<String>();
									for (RankResponse.RankGroup mobile : rankList) {
										List<RankResponse.RankGroup.RankKeyword> keywordList =  mobile.getKeywords();
										if(keywordList != null && keywordList.size() > 0) {
											for(RankResponse.RankGroup.RankKeyword keyword : keywordList) {
												String word = keyword.getKeyword();
												if(!TextUtils.isEmpty(word)) {	
													keywords.add(word);
												}
											}

										}
									}
								} else {
									callback.onError(ERROR.ERROR_DATA);
									return;
								}
								if (keywords != null && keywords.size() > 0) {
									callback.onSuccess(keywords, res.getRankTime());
								} else {
									callback.onError(ERROR.ERROR_DATA);
									return;
								}

							} catch (Exception e) {
								e.printStackTrace();
								// Read or JSON parse failures are reported as server errors.
								callback.onError(ERROR.ERROR_SERVER);
								return;
							}
						}

					});

			fetched = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fetched;
	}

	/**
	 * Parses the server string as a GMT "EEE, dd MMM yyyy HH:mm:ss" date and the local one as
	 * yyyy-MM-dd'T'HH:mm:ssZ. Returns false only when the server time is more than 60000 ms later,
	 * e.g. 90 s later gives false and 30 s earlier gives true. A parse failure also returns false.
	 */
	private static boolean isRecent(String serverDateString, String localDateString) {
		boolean result = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ");
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date localDate = sdf.parse(localDateString);
			Date serverDate = dateFormatGmt.parse(serverDateString);
			long server = serverDate.getTime();
			long local = localDate.getTime();
			if (server - local > 60 * 1000) { // 1분 이후로 데이터 차이 발생하는 경우 체크
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
