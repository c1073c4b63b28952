/*
 * Checks a remote endpoint for a newer app build and, when one is listed, asks the user to update
 * through a dialog that cannot be dismissed, then downloads the package and opens the system
 * installer. The DayOnceFetcherBase hooks drive it: isNeedFetch decides whether to run, fetchImpl
 * parses the JSON and calls doUpgrade, and the Yes button leads to downloadAndInstall on a
 * background thread. A forced-upgrade flag and the last forced JSON text are kept in SPHelper
 * preferences. A forced update therefore stays pending across launches until a later response sets
 * ForcedUpdate to something other than 1.
 */
package com.beldarel.bbreader.schedulejobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.dradator.common.AppBase;
import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.ParallelOperator;
import com.dradator.common.remote.HttpConnProxy;
import com.beldarel.bbreader.AppModule;
import com.beldarel.bbreader.common.DayOnceFetcherBase;
import com.beldarel.bbreader.common.InternetStateMgr;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.controls.SaAlertDialog;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

 public class CheckAppUpgradeFetcher extends DayOnceFetcherBase
{
	 /**
	  * 24 hours in milliseconds, that is 86,400,000.
	  */
	 private final static long UPDATE_INTERNAL = 24*60*60*1000;

	@Override
	protected String getUpdaterKey()
	{
		return "CheckAppUpgradeFetcher";
	}

	@Override
	protected boolean isNeedFetch()
	{
		// Stays false with no internet, so neither rule below can schedule a fetch while offline.
		boolean need = false;
		if (InternetStateMgr.getInstance(AppBase.getAppContext()).hasInternet())
		{
			LogRoot.getLogger().info("CheckAppUpgradeFetcher isNeedFetch");
			// A pending forced upgrade skips both time limits, so the prompt returns on every
			// check.
			if(hasThisVersionHasForceUpgrade())
			{
				// upgrade apk
				need = true;
			}
			else
			{
				long lastUupdateTime = super.getLastUpdateTime();
				long recentCheck = System.currentTimeMillis() - getLastCheckTime();
				// 2 hours is 7,200,000 ms. A check 90 minutes ago (5,400,000 ms) returns false
				// here even if the last successful update was days old.
				if (recentCheck < 2 * 60 * 60 * 1000)
				{
					LogRoot.getLogger().info("DayOnceFetcherBase.fetch already check recent time, not fetch again now..." + getUpdaterKey());
					need = false;
				}
				else if (System.currentTimeMillis() - lastUupdateTime < UPDATE_INTERNAL)
				{
					LogRoot.getLogger().info("DayOnceFetcherBase.fetch today has fetched, not fetch today..." + getUpdaterKey());
					need = false;
				}
				else
				{
					// fetch every 24 hr.
					need = true;
				}
			}
		}
		return need;
	}

	@Override
	protected boolean fetchImpl() throws JSONException, MalformedURLException, IOException
	{
		try
		{
			// Replays the stored forced-update JSON only when there is no connection and the flag
			// is set. Any parse error is logged and falls through to the online request below.
			// After doUpgrade this path returns false rather than true.
			if (InternetStateMgr.getInstance(AppBase.getAppContext()).hasInternet() ==false && this.hasThisVersionHasForceUpgrade())
			{
				// upgrade apk
				String jsonStr = getForceUpgradeStr();
				JSONObject json = new JSONObject(jsonStr);
				UpdateInfo updateInfo;
				JSONObject updateJson = json.getJSONObject("update");
				updateInfo = new UpdateInfo();
				updateInfo.verName = updateJson.getString("version_name");
				updateInfo.verCodeName = updateJson.getString("version_code");
				updateInfo.downloadUrl =updateJson.getString("apk_download");
				updateInfo.description =updateJson.getString("intro");
				// When ForcedUpdate is absent, forceUpgrade keeps its default of false.
				if(json.has("ForcedUpdate"))
				{
					int forceUpgrade = json.getInt("ForcedUpdate");
					updateInfo.forceUpgrade = (forceUpgrade ==1);
				}
				doUpgrade(updateInfo);
				return false;
			}
		}
		catch (Exception ex)
		{
			LogRoot.getLogger().error(ex);
		}
		String upgradeUrl = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.CheckUpgradeUrl);
		byte[] raw = HttpConnProxy.downloadData(upgradeUrl);
		// Decoded with the platform default charset.
		String jsonStr = new String(raw);
		JSONObject json = new JSONObject(jsonStr);
		// A response without "update" shows nothing but still returns true.
		if(json.has("update"))
		{

			UpdateInfo updateInfo = new UpdateInfo();
			JSONObject updateJson = json.getJSONObject("update");
			updateInfo.verName = updateJson.getString("version_name");
			updateInfo.verCodeName = updateJson.getString("version_code");
			updateInfo.downloadUrl = updateJson.getString("apk_download");
			updateInfo.description = updateJson.getString("intro");

			// The stored flag changes only when ForcedUpdate is present, so a response without it
			// leaves any earlier forced state in place. Example: ForcedUpdate 1 sets the flag and
			// stores the whole response text. A value of 0 clears the flag but leaves the stored
			// text.
			if(json.has("ForcedUpdate"))
			{
				int forceUpgrade = json.getInt("ForcedUpdate");
				updateInfo.forceUpgrade = (forceUpgrade ==1);
				if(updateInfo.forceUpgrade)
				{
					setThisVersionHasForceUpgrade(true);
					setForceUpgradeStr(jsonStr);
				}
				else
				{
					setThisVersionHasForceUpgrade(false);
				}
			}
			doUpgrade(updateInfo);
		}
		return true;
	}


	/**
	 * Builds and shows the prompt on the current activity through AppBase.runOnDispatcher.
	 */
	private void doUpgrade(final UpdateInfo updateInfo)
	{
		AppBase.runOnDispatcher(new Runnable()
		{
			@Override
			public void run()
			{
				SaAlertDialog dlg = new SaAlertDialog(AppBase.getCurrentActivity());
				dlg.configYesButton("\u7acb\u5373\u66f4\u65b0", new Runnable()
				{
					@Override
					public void run()
					{
						downloadAndInstall(updateInfo);
					}
				});
				dlg.configNoButton("\u53d6\u6d88",new Runnable()
				{
					@Override
					public void run()
					{
						// Declining a forced upgrade shuts the app down. Declining an optional one
						// only closes the dialog.
						if(updateInfo.forceUpgrade)
						{
							AppModule.shutdown();
						}
					}
				});
				dlg.setButtonNum(2);
				String titleText = updateInfo.verName;
				dlg.configText("\u53d1\u73b0\u65b0\u7248\u672c", titleText, updateInfo.description !=null ? updateInfo.description 
						: "\u6709\u65b0\u7248\u672c\uff0c\u662f\u5426\u7acb\u5373\u66f4\u65b0\uff1f");
				// Not cancelable, so the prompt closes only through one of the two buttons.
				dlg.setCancelable(false);
				dlg.show();
			}
		});
	}

	/**
	 * Shows a progress notification, downloads the package to a fixed file on a background thread,
	 * then opens it with the package installer.
	 */
	public static void downloadAndInstall(final UpdateInfo updateInfo)
	{
		final Context ctx = AppBase.getAppContext();
		final NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				AppBase.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(ctx.getPackageName(), R.layout.layout_notification_download);
		Intent notificationIntent = new Intent(ctx, MainShelfActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0,
				notificationIntent,
				0);
		notification.contentIntent = contentIntent;
		// Posted before the download starts and cancelled when it ends, whether or not the
		// download succeeded.
		nm.notify(MessageNotifyToolkit.NotifierIds.OnUpgradingDownload, notification);
		// saved in the app's own folder, where other apps can't put another file in its place
		final String savedPath = ctx.getExternalFilesDir(null).getAbsolutePath()+"/.msi.apk";
		// Removes any file left at this path by an earlier download before writing.
		new File(savedPath).delete();
		ParallelOperator.doAsync(new Runnable()
		{
			@Override
			public void run()
			{
				boolean successful = HttpConnProxy.downloadToFile(updateInfo.downloadUrl, savedPath);
				nm.cancel(MessageNotifyToolkit.NotifierIds.OnUpgradingDownload);
				// On failure the notification is gone and nothing else is shown.
				if (successful)
				{
					Log.i("spy", "download completed");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + savedPath),
							"application/vnd.android.package-archive");
					// Lets the installer start as a new task outside the app's current activity
					// stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppModule.navigateToActivityWithAppContext(intent);
					// For a forced upgrade the app exits right after launching the installer.
					if(updateInfo.forceUpgrade)
					{
						AppModule.shutdown();
					}
				}
			}
		});
	}

	private String getForceUpgradeStr()
	{
		// Defaults to empty when nothing has been stored.
		return SPHelper.getInstance().getString("force_upgrade_data10004_8100", "");
	}

	private void setForceUpgradeStr(String value)
	{
		  SPHelper.getInstance().setString("force_upgrade_data10004_8100",value);
	}

	private boolean hasThisVersionHasForceUpgrade()
	{
		// Defaults to false until a forced response has been seen.
		return SPHelper.getInstance().getBoolean("force_upgrade_10004_8100",false);
	}
	private void setThisVersionHasForceUpgrade(boolean value)
	{
		SPHelper.getInstance().setBoolean("force_upgrade_10004_8100",value);
	}
}
