/*
 * Text screen that shows the data extra and closes on the close button; subclasses can swap the
 * layout or setup through the two protected hooks, as long as the layout keeps R.id.tv and
 * R.id.close.
 */
package com.elvelin.framework.cloud_sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.shifeng.los.R;

public class CloudSignTextActivity extends SuperActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(getContentViewResId());
        initView();
    }

    protected int getContentViewResId(){
        return R.layout.cloud_sign_text;
    }

    protected void initView() {
        ((TextView) findViewById(R.id.tv)).setText(getIntent().getStringExtra("data"));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
