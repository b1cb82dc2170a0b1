/*
 * Launch screen that opens WelcomeActivity at once and finishes itself, so it is left off the back
 * stack.
 */
package com.alratia.robot.ui.activitys;

import android.content.Intent;

import com.alratia.R;
import com.alratia.robot.base.BaseActivity;

public class StartActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void doAfterContentView() {
        super.doAfterContentView();
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

}
