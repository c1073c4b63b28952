/*
 * Central place for user messages: toasts, confirmation dialogs and status-bar notices. Each
 * resource-id overload resolves its strings on the calling thread and delegates to its String
 * overload. The toasts and dialogs are built inside runnables handed to AppBase.runOnDispatcher.
 * Notifications go through NotificationToolkit under the fixed ids in NotifierIds. The
 * three-choice confirm dialog also remembers its checkbox state in SPHelper, keyed by the message
 * text.
 */
package com.beldarel.bbreader.controls;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.MD5;
import com.dradator.common.log.LogRoot;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.R;

public class MessageNotifyToolkit {

    /**
     * Notification ids: posting again with the same id replaces the notice shown, and
     * clearNotifier removes it by id. The download-progress and download-finished notices share
     * 102.
     */
    public static class NotifierIds {
        public static final int OnGoing_NoticeNewsId = 101;
        public static final int OnGoingOrRunning_DownloadMgr = 102;
        public static final int OnGoing_BooksUpdate = 104;
        public static final int OnUpgradingDownload = 105;
    }

    /**
     * The final string is captured by the runnable, which builds and shows the toast when the
     * dispatcher runs it.
     */
    public static void showToast(final String s) {
        AppBase.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBase.getContext(), s, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    public static void showToast(int stringId) {
        showToast(AppBase.getString(stringId));
    }

    public static void showConfirmDialog(int titleStringId,
            int contentStringId, final Runnable onYes, final Runnable onNo) {
        String title = AppBase.getString(titleStringId);
        String content = AppBase.getString(contentStringId);
        showConfirmDialog(title, content, onYes, onNo);
    }

    /**
     * Yes and No always get the fixed OK and Cancel labels. Unlike the three-choice variants, this
     * one has no try block, so a failure while building the dialog is not caught here.
     */
    public static void showConfirmDialog(final String title,
            final String content, final Runnable onYes, final Runnable onNo) {
        AppBase.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                SaAlertDialog dlg = new SaAlertDialog(AppBase.getContext());
                dlg.configText(title, content);
                dlg.configYesButton(R.string.tip_dlg_ok, onYes);
                dlg.configNoButton(R.string.tip_dlg_cancel, onNo);
                dlg.show();
            }
        });
    }

    public static void showThreeConfirmDialog(int titleStringId,
            int contentStringId, final Runnable onYes, final Runnable onNature,
            final Runnable onNo, int textNature) {
        String title = AppBase.getString(titleStringId);
        String content = AppBase.getString(contentStringId);
        String naturetext = AppBase.getString(textNature);
        showThreeConfirmDialog(title, content, onYes, onNature, onNo,
                naturetext);
    }

    public static void showThreeConfirmDialog(final String title,
            final String content, final Runnable onYes, final Runnable onNature,
            final Runnable onNo, final String textNature) {
        // The checkbox state is stored per message: the key is the MD5 of content, so two dialogs
        // with the same content share it whatever their titles. It is read on the calling thread
        // before dispatch, and the value read becomes the box's initial state.
        final String fakeKey = "fakedlg_" + MD5.getMD5Str(content);
        final boolean isDefaultChecked = SPHelper.getInstance().getBoolean(fakeKey, false);
        AppBase.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                try {
                    SaAlertDialog dlg = new SaAlertDialog(AppBase.getContext());
                    dlg.configText(title, content);
                    dlg.configYesButton(R.string.tip_dlg_ok, onYes);
                    dlg.configNoButton(R.string.tip_dlg_cancel, onNo);
                    // When the dialog reports the checkbox value, the value is saved under that
                    // key. onNature runs only for true; e.g. reporting false saves false and runs
                    // nothing.
                    dlg.configCheckBox(textNature, new Action<Boolean>() {

                        @Override
                        public void execute(Boolean arg) {
                            SPHelper.getInstance().setBoolean(fakeKey, arg);
                            if (arg && onNature != null) {
                                onNature.run();
                            }
                        }
                    }, isDefaultChecked);
                    dlg.show();
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }

            }
        });
    }

    public static void showThreeButtonsDialog(int titleStringId,
            int contentStringId, int textNature, final Runnable onYes,
            final Runnable onNo, final Runnable onNature) {
        String title = AppBase.getString(titleStringId);
        String content = AppBase.getString(contentStringId);
        String nature = AppBase.getString(textNature);
        showThreeButtonsDialog(title, content, nature, onYes, onNo, onNature);
    }

    public static void showThreeButtonsDialog(final String title,
            final String content, final String textNature,
            final Runnable onYes, final Runnable onNo, final Runnable onNature) {
        AppBase.runOnDispatcher(new Runnable() {

            @Override
            public void run() {
                try {
                    SaAlertDialog dlg = new SaAlertDialog(AppBase.getContext());
                    dlg.configText(title, content);
                    dlg.configYesButton(R.string.tip_dlg_ok, onYes);
                    dlg.configNoButton(R.string.tip_dlg_cancel, onNo);
                    // The third choice here is a middle button with its own runnable and label, in
                    // place of the checkbox used by showThreeConfirmDialog.
                    dlg.configMiddleButton(textNature, onNature);
                    dlg.setButtonNum(3);
                    dlg.show();
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
        });
    }

    public static void showTipDialog(int titleStringId, int contentStringId,
            final Runnable onCancel) {
        String title = AppBase.getString(titleStringId);
        String content = AppBase.getString(contentStringId);
        showTipDialog(title, content, onCancel);
    }

    /**
     * Displays content as a short toast through the dispatcher.
     */
    public static void showTipDialog(final String title, final String content,
            final Runnable onCancel) {
        AppBase.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBase.getContext(), content,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancels whatever notice is posted under that id; NotificationManager treats an id with
     * nothing posted as a no-op.
     */
    public static void clearNotifier(int notifierId) {
        NotificationManager notificationManager = (NotificationManager) AppBase
                .getContext().getSystemService(
                        Activity.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifierId);
    }

    /**
     * title is the number of downloads still running; the notice stays until clearNotifier.
     */
    public static void showDownloadingTip(String title) {
        // Posted as running, so the notice is ongoing and cannot be swiped away, and tapping it
        // opens the shelf screen. It stays under the download id until clearNotifier removes it or
        // showAllDownloaded replaces it.
        NotificationToolkit.showTextNotification(NotifierIds.OnGoingOrRunning_DownloadMgr,
                AppBase.getString(R.string.app_name), AppBase.getString(R.string.tip_book_downloading_nopercent)
                        + " " + title, new Intent(AppBase.getAppContext(), MainShelfActivity.class), true);
    }

    public static void showAllDownloaded() {
        // Reuses the download id, so it replaces the ongoing progress notice with a normal,
        // clearable one that also opens the shelf.
        NotificationToolkit.showTextNotification(NotifierIds.OnGoingOrRunning_DownloadMgr,
                AppBase.getString(R.string.app_name), AppBase.getString(R.string.tip_download_book_completed),
                new Intent(AppBase.getAppContext(), MainShelfActivity.class));
    }

}
