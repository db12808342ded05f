/*
 * Shows an update prompt with a description and two buttons. OK passes apkFile to
 * Utils.installAPKF with the app's file-provider authority, and Cancel ends the process.
 * description and apkFile are public fields the caller must set before the dialog is first shown,
 * because onCreate and the OK click read them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vod.hd.R;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;

import java.io.File;

public final class UpdateDescriptionDialog extends Dialog {

    public final Context context;

    public TextView descriptionView;
    public Button okButton, cancelButton;
    public String description;
    public File apkFile;

    public UpdateDescriptionDialog(MainActivity activity) {
        super(activity, R.style.updatewindow);
        this.context = activity;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.confirmwindowfordescription);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        descriptionView = (TextView) findViewById(R.id.updateDes);
        descriptionView.setText(description);
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        // When description is null or empty, the text falls back to the update_or_not string, so
        // the view is never blank.
        if (TextUtils.isEmpty(descriptionView.getText())) {
            descriptionView.setText(context.getString(R.string.update_or_not));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click leaves the dialog open; apkFile is read at click time, not at
                // creation.
                Utils.installAPKF(context, "com.android.vod.hd.fileprovider", apkFile);
            }
        });
        cancelButton.setOnClickListener(new ExitClickListener());
    }
}
