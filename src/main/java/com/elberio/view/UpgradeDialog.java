/*
 * Each call to showDialog builds and shows a new two-button AlertDialog. Both buttons call back
 * into the BaseActivity given at construction, and the dialog closes after either is pressed.
 */
package com.elberio.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elberio.vwallpaper.BaseActivity;
import com.elberio.vwallpaper.R;

/**
 * Shown on leaving the app: offers the premium upgrade, or leaving (the activity finishes).
 */
public class UpgradeDialog {
    private final BaseActivity activity;

    public UpgradeDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_upgrade_dialog)
                .setMessage(R.string.message_upgrade_dialog)
                .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the upgrade leaves the activity open.
                        activity.upgradePremiumVersion();
                    }
                })
                .setNegativeButton(R.string.action_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no cancel listener set, Back or a tap outside only dismisses the
                        // dialog and does not finish the activity.
                        activity.finish();
                    }
                })
                .show();
    }
}
