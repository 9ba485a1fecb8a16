/*
 * Shows act_layout and starts MoveService, whose floating window is added only on the first start.
 */
package com.garvivik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Xactivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.act_layout);
        startService(new Intent(this, MoveService.class));
        super.onCreate(savedInstanceState);
    }
}
