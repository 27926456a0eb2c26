/*
 * Builds the system share chooser for plain text or links. startChooser finds every activity that
 * can handle the send intent and wraps each in an explicit LabeledIntent. It sorts these into two
 * preferred packages and the rest. A preferred package that is not installed gets a placeholder
 * intent to CustomShareDummyActivity in its place. The chooser then gets a base intent and a list
 * of extra initial intents, chosen by which preferred packages are present. shareText and
 * shareLink build the text and call in.
 */
package com.nhn.android.search.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {
	
    public static void startChooser(final Activity context, Intent sendIntentPlain, String title, boolean isExcludeSecondry) {
		
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> lri = packageManager.queryIntentActivities(sendIntentPlain, PackageManager.MATCH_DEFAULT_ONLY);
        // Sorted by display label, so the other apps keep this order when passed as extra choices.
        Collections.sort(lri, new ResolveInfo.DisplayNameComparator(packageManager));              
               
        final Map<String, Boolean> nameCheckMap = new HashMap<String, Boolean>();        
        
        final List<Intent> targetIntents = new ArrayList<Intent>();
		final List<Intent> lineIntents = new ArrayList<Intent>();
		final List<Intent> koyboIntents = new ArrayList<Intent>();
		boolean hasLine = false, hasKoybo = false;
		
		for (ResolveInfo resolveInfo : lri) {
        	final Intent intent = new LabeledIntent(sendIntentPlain, resolveInfo.activityInfo.packageName, resolveInfo.labelRes, resolveInfo.icon);
        	
        	// The explicit component and package make each entry open exactly that activity when
        	// it is picked from the extras.
        	intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));  
            intent.setPackage(resolveInfo.activityInfo.packageName);  
            
			if (TextUtils.equals(resolveInfo.activityInfo.packageName, "jp.naver.line.android")) {
				lineIntents.add(intent);
				hasLine = true;
			} else if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.nhn.android.band")) {
				koyboIntents.add(intent);
				hasKoybo = true;
			} else {
				targetIntents.add(intent);
			}
			
			if (nameCheckMap.containsKey(resolveInfo.activityInfo.packageName)) {
				nameCheckMap.put(resolveInfo.activityInfo.packageName, true);
			} else {
				nameCheckMap.put(resolveInfo.activityInfo.packageName, false);
			}
        }
        
		// The placeholder for a missing package opens CustomShareDummyActivity with the package
		// name and the is_secondry flag. It is shown under this app's package, with its own label
		// and logo.
		if (koyboIntents.isEmpty()) {
			final Intent koyboIntent = new Intent(context, CustomShareDummyActivity.class);
			koyboIntent.putExtra("package", "com.nhn.android.band");
			koyboIntent.putExtra("is_secondry", isExcludeSecondry);
			koyboIntents.add(new LabeledIntent(koyboIntent, context.getPackageName(), R.string.koybo_app_title, R.drawable.share_koybo_logo));
		}
		
		if (lineIntents.isEmpty()) {
			final Intent lineIntent = new Intent(context, CustomShareDummyActivity.class);
			lineIntent.putExtra("package", "jp.naver.line.android");
			lineIntent.putExtra("is_secondry", isExcludeSecondry);
			lineIntents.add(new LabeledIntent(lineIntent, context.getPackageName(), R.string.line_app_title, R.drawable.share_line_logo));
		}
		
		// For example, if only the lineIntents package is installed and no target has package
		// com.google.android.gm, the extras are just the koyboIntents placeholder, and the base
		// send intent lists the installed apps itself.
		if (hasKoybo || hasLine) {
			Intent gmailIntent = null;
			// Only the first entry with that package is taken out of the list.
			for(int i=0,count=targetIntents.size(); i < count; i++) {
				Intent intent = targetIntents.get(i);
				if(intent.getPackage() != null && intent.getPackage().equals("com.google.android.gm")) {
					gmailIntent = intent;
					targetIntents.remove(i);
					break;
				}
			}
			
			if(gmailIntent == null) {
				targetIntents.clear();
				if (!hasLine) {
					targetIntents.addAll(lineIntents);
				}
				if (!hasKoybo) {
					targetIntents.addAll(koyboIntents);
				}
			} else {
	            // The extras are ordered lineIntents, then koyboIntents, then the other sorted
	            // apps.
	            lineIntents.addAll(koyboIntents);
	            lineIntents.addAll(targetIntents);
	            targetIntents.clear();
	            targetIntents.addAll(lineIntents);
	            lineIntents.clear();
	            // Gmail becomes the chooser's target, the rest are shown as extra choices
	            sendIntentPlain = gmailIntent;
			}

		} else {
			// Neither preferred package was found, so the extras are the two placeholders, and the
			// base intent lists every other app.
			targetIntents.clear();
			targetIntents.addAll(lineIntents);
			targetIntents.addAll(koyboIntents);
		}
		
		Intent sendIntent = Intent.createChooser(sendIntentPlain, title);
        sendIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Intent[0]));
        context.startActivity(sendIntent);
    }
        
    public static void shareText(Activity context, String preText, String sendText, String source, String title, boolean isExcludeSecondry) {

		if (preText == null) {
			preText = "";
		}
		// For example, preText "Hi" and source "S" give "Hi\r\n" followed by the labeled source
		// line, and sendText is added after a space. With null preText and an empty source,
		// sendText is sent unchanged.
		if (!TextUtils.isEmpty(preText)) {
			preText = String.format("%s\r\n", preText);
		}
		if (!TextUtils.isEmpty(source)) {
			preText = String.format("%s출처 : %s\r\n", preText, source);
		}
		Intent sendIntentPlain = new Intent(Intent.ACTION_SEND);
		sendText = !TextUtils.isEmpty(preText) ? preText + " " + sendText : sendText;
		sendIntentPlain.putExtra(Intent.EXTRA_TEXT, sendText);
		sendIntentPlain.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntentPlain.setType("text/plain");
		sendIntentPlain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startChooser(context, sendIntentPlain, title, isExcludeSecondry);
	}
	
	public static void shareLink(Activity context, String preText, String url, String source, boolean isExcludeSecondry) {
		// Leading spaces are ignored when testing for an http prefix, which sends the link to
		// UrlShareHelper; anything else is shared as plain text with the app chooser title.
		if (url.trim().startsWith("http")) {
			UrlShareHelper.shareUrl(context, preText, url, source, isExcludeSecondry);
		} else {
			shareText(context, preText, url, source, context.getResources().getString(R.string.title_share_app_chooser), isExcludeSecondry);
		}
	}

}
