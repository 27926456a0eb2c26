/*
 * Classifies URL strings with regular expressions and prefix checks, and pulls single values out
 * of query strings. Each pattern goes through Pattern.matches, so the whole string must match, not
 * just part of it. findParameterValue serves the login-target getters and
 * isLoginRequiredNaverService. That method layers the domain pattern, a logintype flag and
 * host-plus-path lookups in the address lists.
 */
package com.nhn.webkit;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.Character.UnicodeBlock;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UrlHelper {
	
	public static final String MESSAGE_URL_PATTERN = "(sms|mms):.*";
	public static final String TEL_URL_PATTERN = "tel:.*";
	/**
	 * An optional dotted subdomain may come before the login host, and only a query may follow the
	 * path, so a fragment with no "?" fails.
	 */
	public static final String NAVER_LOGIN_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?";
	public static final String NAVER_LOGOUT_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?";
	/**
	 * The host runs up to the first '/', '?' or '#' and must end with a dot and the domain, so a
	 * bare domain with no subdomain does not match.
	 */
	public static final String NAVER_URL_PATTERN = "https?://[^/?#]*\\.naver.com(/.*)?";

	/**
	 * A query value logintype=applogin marks any URL in that domain as login-required, whatever
	 * its path.
	 */
	public static final String NAVER_LOGIN_REQUIRED_SERVICE_PARAM = "logintype";
	public static final String NAVER_LOGIN_REQUIRED_SERVICE_VALUE = "applogin";

	public static final String MARKET_HTTP_SEARCH_STARTS_WITH = "http://market.android.com/search?";
	public static final String MARKET_HTTP_DEATILS_STARTS_WITH = "http://market.android.com/details?";
	
	public static final String NAVER_MOBILE_ME_SUBSCRIBE_URL = "http://m.me.naver.com/mobile/main.nhn?vMode=f";
	public static final String NAVER_MOBILE_ME_MAIL_URL = "http://m.me.naver.com/mobile/main.nhn?vMode=p";
	public static final String NAVER_MOBILE_ME_ALERT_URL = "http://m.me.naver.com/mobile/main.nhn?vMode=n";
	public static final String NAVER_MOBILE_ME_WRITE_URL = "http://m.me.naver.com/mobile/communicator.nhn?p__g=i__n";
	
	
	/**
	 * Used only when java.net.URL cannot parse the address, and then compared with the whole URL
	 * string exactly.
	 */
	public static final String[] LOGIN_REQUIRED_NAVER_SERVICE_LIST = new String[]{
		"http://m.mail.naver.com/",
		"http://m.calendar.naver.com/main.nhn",
		"http://m.commcast.naver.com/",
		"http://m.commcast.naver.com/",
		"http://m.kin.naver.com/mobile/mykin/messageList.nhn",
		"http://m.ndrive.naver.com/",
		"http://m.cloud.naver.com/",
		"http://m.nphoto.naver.com/",
		"http://m.contact.naver.com/",
		"http://m.note.naver.com/",
	};
	
	/**
	 * Compared exactly with host plus path: scheme, port, query and fragment are dropped, and a
	 * path of just "/" is left off.
	 */
	public static final String[] LOGIN_REQUIRED_NAVER_SERVICE_HOSTPATH_LIST = new String[]{
		"m.mail.naver.com",									// 네이버 메일
		"m.mail.naver.com/write/index.nhn",					// 네이버 메일 글쓰기
		"m.calendar.naver.com/main.nhn",					// 네이버 캘린더
		"m.calendar.naver.com",								// 네이버 캘린더
		"m.kin.naver.com/mobile/mykin/messageList.nhn",		// 지식인 쪽지함
		"m.kin.naver.com/mobile/qna/question.nhn",			// 지식인 질문하기
		"m.ndrive.naver.com",
		"m.cloud.naver.com",								// 네이버 클라우드
		"m.nphoto.naver.com", 								// 네이버 포토
		"m.contact.naver.com", 								// 네이버 연락처
		"moneybook.naver.com/m", 							// 네이버 가계부
		"m.myshelf.naver.com", 								// 책 책꽂이
		"m.memo.naver.com", 								// 메모장
		"m.memo.naver.com/plugin/view.nhn", 				// 메모 포워딩 링크
		"m.memo.naver.com/mobile/memo.nhn", 				// 메모 링크
		"m.note.naver.com",
		"m.me.naver.com/mobile/main.nhn",

		"nid.naver.com/mobile/user/help/myInfo.nhn",		// 네이버 프로필
		"m.bookmark.naver.com/mobile/index.nhn",			// 북마크
		
		"m.me.naver.com/mobile/main.nhn?vTabCode=V0001",		// 메일투미
	};

	/**
	 * Returns the decoded value of the first param=value pair that starts right after '?' or '&'.
	 * It gives null when the URL has no '?' or no such pair, and url must be non-null.
	 */
	public static String findParameterValue(String url, String param) {
		String value = null; 
		
		int paramPos = url.indexOf('?');
		if (paramPos >= 0) {
			paramPos = url.indexOf(param + "=", paramPos + 1);
			// Skips hits that are the tail of a longer name. In "a?xy=1&y=2" with param "y", the
			// hit at index 3 follows 'x' and is skipped; the next, at 7, follows '&' and yields
			// "2".
			while (paramPos >= 0 && url.charAt(paramPos - 1) != '?' && url.charAt(paramPos - 1) != '&') {
				paramPos = url.indexOf(param + "=", paramPos + 1);
			}
			// The value runs to the next '&' or to the end of the string, so a fragment after a
			// last value stays part of it.
			int endPos = url.indexOf('&', paramPos);
			if (paramPos >= 0) {
				if (endPos >= 0) {
					value = url.substring(paramPos + param.length() + 1, endPos);
				} else {
					value = url.substring(paramPos + param.length() + 1);
				}
				// The one-argument URLDecoder.decode uses the platform default charset and turns
				// '+' into a space.
				value = URLDecoder.decode(value);
			}
		}
		return value;
	}

	public static boolean isWebStrict(String url) {
	    Uri uri = Uri.parse(url);
	    String host = null; 
	    if (uri != null) {
	    	host = uri.getHost();
	    }
	    
	    if (TextUtils.isEmpty(host)) {
	        uri = Uri.parse("http://" + url);
	        if (uri != null) {
	        	host = uri.getHost();
		        if (TextUtils.isEmpty(host)) 
		            return false;
	        }
	    } 
	    
	    // The host must contain a dot, and its last label may hold only letters, digits, Hangul
	    // syllables or hyphens, so "abc" fails and "a.b" passes.
	    if (Pattern.matches("([가-힣0-9a-zA-Z-_.]*)\\.([가-힣0-9a-zA-Z-]+)", host)) {
	        return true;
	    }
	    
	    return false;
	}
	
	public static String getNaverLoginTargetPage(String url) {
		return findParameterValue(url, "url");
	}
	
	public static String getNaverLoginTargetPage2(String url) {
		return findParameterValue(url, "returl");
	}
	
	/**
	 * Returns true at the first character in the Hangul syllables, compatibility jamo or jamo
	 * block; an empty string gives false.
	 */
	public static boolean isKorean(String str) {
		boolean isKorean = false;

		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock unicode = Character.UnicodeBlock.of(str.charAt(i));
			if (UnicodeBlock.HANGUL_SYLLABLES.equals(unicode) || UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicode)
				|| UnicodeBlock.HANGUL_JAMO.equals(unicode)) {
				isKorean = true;
				break;
			}
		}

		return isKorean;
	}

	/**
	 * The URL must match the domain pattern first. A logintype=applogin query then returns true at
	 * once; otherwise host plus path is looked up, and a miss gives false.
	 */
	public static boolean isLoginRequiredNaverService(String url) {
		if (Pattern.matches(NAVER_URL_PATTERN, url)) {
			boolean hasLoginType = false;
			String loginType = findParameterValue(url, NAVER_LOGIN_REQUIRED_SERVICE_PARAM);
			if (loginType != null) {
				hasLoginType = loginType.equals(NAVER_LOGIN_REQUIRED_SERVICE_VALUE);
			}
			if (!hasLoginType) {
				
				try {
					URL urlParser = new URL(url);
					String hostPath = urlParser.getHost();
					
					String path = urlParser.getPath();
					// A path of just "/" is not appended, so an address ending in a bare slash
					// compares as its host alone.
					if (!TextUtils.isEmpty(path) && path.length() > 1) {
						hostPath += path; 
					}
					
					for (String s : LOGIN_REQUIRED_NAVER_SERVICE_HOSTPATH_LIST) {
						if (s.equals(hostPath)) {
							return true;
						}
					}
				} catch (MalformedURLException e) {
					for (String service : LOGIN_REQUIRED_NAVER_SERVICE_LIST) {
						if (service.equals(url))
							return true;
					}
				}
			}
			return hasLoginType;
		}
		return false;
	}

	public static boolean isPhoneMessage(String url) {
		if (Pattern.matches(MESSAGE_URL_PATTERN, url)) {
			return true;
		}
		return false;
	}
	
	public static boolean isPhoneRelatedUrl(String url) {
		final String ZPATTERN = "(sms|mms):.*";
		final String TELPATTERN = "tel:.*";
		return Pattern.matches(ZPATTERN, url) || Pattern.matches(TELPATTERN, url);
	}

	public static boolean isNaverLogin(String url) {
		if (Pattern.matches(NAVER_LOGIN_URL_PATTERN, url)) {
			return true;
		}
		return false;
	}

	public static boolean isNaverLogout(String url) {
		if (Pattern.matches(NAVER_LOGOUT_URL_PATTERN, url)) {
			return true;
		}
		return false;
	}

	/**
	 * Plain prefix checks, case-sensitive and on the http scheme only.
	 */
	public static boolean isMarketWeb(String url) {
		return url.startsWith(MARKET_HTTP_DEATILS_STARTS_WITH) || url.startsWith(MARKET_HTTP_SEARCH_STARTS_WITH);
	}

	public static boolean isNaverCodeUrl(String url) {
		return url.startsWith("naverapp://");
	}

	public static boolean isNaverCodeAddContact(String url) {
		return url.startsWith("naverapp://addContact");
	}

	public static boolean isNaverCodeMap(String url) {
		return url.startsWith("naverapp://viewMap?");
	}

	public static boolean isNaverCookieSetting(String url) {
		return url.startsWith("naverapp://cookieChange?");
	}

	 
	/**
	 * Whole-text match against three forms: an http or https URL with optional user info and port,
	 * a www-prefixed host, or dotted names ending in a listed top-level domain. Any of these may
	 * be followed by '/' or '?' and text with no spaces or line breaks.
	 */
	public static boolean isWeb(String text) {

		final String ZPATTERN = "((https?):\\/\\/([0-9a-zA-Z-]+(:[0-9a-zA-Z-]*)?@)?[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*:?[0-9]*((/|\\?)[^ \n\r]*)*)|" +
			"(((www|WWW)\\.)[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*:?[0-9]*((/|\\?)[^ \n\r]*)*)|" +
			"(([0-9a-zA-Z-_]+\\.)+(biz|com|info|name|net|org|pro|aero|asia|cat|coop|edu|gov|int|jobs|mil|mobi|museum|tel|travel|ero|gov|post|geo|cym|arpa|ac|ad|ae|af|ag|ai|al|am|an|ao|aq|ar|as|at|au|aw|ax|az|ba|bb|bd|be|bf|bg|bh|bi|bj|bm|bn|bo|br|bs|bt|bw|by|bz|ca|cc|cd|cf|cg|ch|ci|ck|cl|cm|cn|co|cr|cu|cv|cx|cy|cz|de|dj|dk|dm|do|dz|ec|ee|eg|er|es|et|eu|fi|fj|fk|fm|fo|fr|ga|gd|ge|gf|gg|gh|gi|gl|gm|gn|gp|gq|gr|gs|gt|gu|gwgy|hk|hm|hn|hr|ht|hu|id|ie|il|im|in|io|iq|ir|is|it|je|jm|jo|jp|ke|kg|kh|ki|km|kn|kr|kw|ky|kz|la|lb|lc|li|lk|lr|ls|lt|lu|lv|ly|ma|mc|me|md|mg|mh|mk|ml|mm|mn|mo|mp|mq|mr|ms|mt|mu|mv|mw|mx|mt|mz|na|nc|ne|nf|ng|ni|nl|no|np|nr|nu|nz|om|mpa|pe|pf|pg|p|pk|pl|pn|pr|ps|pt|pw|py|qa|re|ro|rs|ru|rw|sa|sb|sc|sd|se|sg|sh|sk|sl|sm|sn|sr|st|sv|sy|sz|tc|td|tf|tg|th|tj|tk|tl|tm|tn|to|tr|tt|tv|tw|tz|ua|ug|uk|us|uy|uz|va|vc|ve|vg|vi|vn|wf|ws|ye|za|zm|zw)((/|\\?)[^ \n\r]*)*)";

		// Text with the inline, data, about, content or javascript scheme also counts as web text.
		if (Pattern.matches(ZPATTERN, text) || Pattern.matches("(inline|data|about|content|javascript):.*", text)) {
			return true;
		}

		return false;
	}

	
	
}
