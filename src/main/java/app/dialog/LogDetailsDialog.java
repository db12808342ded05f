/*
 * Dialog based on BaseDialog that inflates the log details layout in onCreate and looks up its
 * text view, while stopping adds nothing to the base dialog's behaviour.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.TextView;

import base.BaseDialog;
import com.android.vod.hd.R;
import com.zalvetor.MainActivity;

public final class LogDetailsDialog extends BaseDialog {

    public LogDetailsDialog(MainActivity mainActivity) {
        super(mainActivity);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.log_details_layout);
        TextView text = (TextView) findViewById(R.id.log_details_text_v);
	}

    @Override
    public final void onStop() {
        super.onStop();
    }

}
