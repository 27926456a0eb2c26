/*
 * Starts MainActivity or SectionManageActivity with intents whose flags and extras depend on the
 * caller. The Activity-taking methods finish the caller and then start the target. The
 * Context-taking methods finish the caller only when it is an Activity and otherwise add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
 * context. MenuAddCommand carries menu-add settings as a Bundle under the MenuAddCmd extra,
 * written by goToMainWithMenu and read back with fromIntent.
 */
package com.nhn.android.search.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

public class MainNavigator {
	
	public static void goToMain(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP brings back an existing MainActivity by removing the activities above it in
		// the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.finish();
		activity.startActivity(intent);
	}

	public static void goToMainWithExtras(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(extras);
		activity.finish();
		activity.startActivity(intent);
	}

	public static void goToMainWithMenu(Context context, MenuAddCommand command) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The key must match the one read by MenuAddCommand.fromIntent.
		intent.putExtra("MenuAddCmd", command.toBundle());
		if(context instanceof Activity){
			((Activity)context).finish();
		}else{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void goToPanel(Context context, String panelId, boolean panelOn) {
		goToPanelWithSibling(context, panelId, panelOn, null);
	}
	
	public static void goToPanelWithSibling(Context context, String panelId, boolean panelOn, String sibling) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("extra_panel_id", panelId);
		intent.putExtra("extra_panel_on", panelOn);
		// A null sibling is still stored under its key.
		intent.putExtra("extra_sibling", sibling);
		if(context instanceof Activity){
			((Activity)context).finish();
		}else{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void goToSectionManage(Context context, boolean postHome) {
		Intent intent = new Intent(context, SectionManageActivity.class);
		// A caller that is already MainActivity never posts home, whatever postHome says.
		final boolean fromMain = context instanceof MainActivity;
		intent.putExtra("extra_from_main", fromMain);
		postHome = fromMain ? false : postHome;
		intent.putExtra("PostHome", postHome);

		// Only a post-home request sets CLEAR_TOP and finishes an Activity caller.
		if(postHome) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// Returns to the main screen, asking it to show the first home panel.
	public static void goToHomeFirstPanel(Activity activity) {
		Intent i = new Intent(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("extra_home_first_panel", true);
		// The caller is finished before the start request, as in goToMain, but NEW_TASK is not
		// added here.
		activity.finish();
		activity.startActivity(i);
	}

	/**
	 * Settings for adding a menu panel, passed between screens as a Bundle with six keys.
	 */
	public static class MenuAddCommand {
		public String panelId;
		public boolean forceMenuOn = true;
		/**
		 * Stays -1 when no order is given.
		 */
		public int panelOrder = -1;
		public boolean returnToWeb = true;

		public String subMenuCode;
		public String sibling = null;

		public MenuAddCommand() {
		}

		/**
		 * Reads the menu and order query parameters, so a query of menu=abc&order=3 gives panelId
		 * abc and panelOrder 3. A missing menu leaves panelId null, a non-numeric order throws
		 * NumberFormatException, and returnToWeb is set false.
		 */
		public MenuAddCommand(String callerUrl) {
			Uri uri = Uri.parse(callerUrl);

			this.panelId = uri.getQueryParameter("menu");
			String order = uri.getQueryParameter("order");
			if (order != null) {
				this.panelOrder = Integer.parseInt(order.trim());
			}
			this.forceMenuOn = true;
			this.returnToWeb = false;
		}

		/**
		 * Missing keys take Bundle defaults, so a Bundle without panelOrder gives 0 rather than -1
		 * and absent booleans give false. Bundles from toBundle hold every key, so a round trip
		 * keeps all values.
		 */
		public MenuAddCommand(Bundle b) {
            panelId = b.getString("panelId");
            forceMenuOn = b.getBoolean("forceMenuOn");
            panelOrder = b.getInt("panelOrder");
            returnToWeb = b.getBoolean("returnToWeb");

            subMenuCode = b.getString("subMenuCode");
            sibling = b.getString("sibling");
        }

		public Bundle toBundle() {
			Bundle b = new Bundle();
			b.putString("panelId", panelId);
			b.putBoolean("forceMenuOn", forceMenuOn);
			b.putInt("panelOrder", panelOrder);
			b.putBoolean("returnToWeb", returnToWeb);

			b.putString("subMenuCode", subMenuCode);
			b.putString("sibling", sibling);
			return b;
		}

		public static MenuAddCommand fromIntent(Intent intent) {
			Bundle b = intent.getBundleExtra("MenuAddCmd");
			// Returns null when the intent carries no command Bundle.
			return b != null ? new MenuAddCommand(b) : null;
		}

	}
}
