/*
 * Shows the collected Genel.logs text in a scrollable view, then empties Genel.logs.
 */
package com.velsavan.chess1;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class logx extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logx);

        // Scrollable log view
        TextView status = (TextView) findViewById(R.id.status);
        status.setMovementMethod(new ScrollingMovementMethod());
        status.setText(Genel.logs);
        // Emptying the log after display means the next opening shows only text added since this
        // one.
        Genel.logs="";
    }
}
