/*
 * Shows a modal alert saying a destination has been reached, with a fixed title and message from
 * string resources. Touches outside the window do not close it. The okay and cancel buttons both
 * close it in the same way through the shared onClick.
 */
package com.sylavik.contractorsclub.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;

public class DestinationReachedAlertActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_reached_alert);
        this.setFinishOnTouchOutside(false);

        TextView tvTitle = findViewById(R.id.tv_alert_title);
        TextView tvMessage = findViewById(R.id.mMessage);

        Button okButton = findViewById(R.id.button_okay);
        Button cancelButton = findViewById(R.id.button_cancel);

        tvTitle.setText(getString(R.string.reached_destination));
        tvMessage.setText(getString(R.string.reached_your_destination));

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so either one just closes the alert and returns no
        // result.
        finish();
    }
}
