/*
 * Base activity that gives empty defaults for the AbstractActivity hooks and a null content view.
 * It opens LoginActivity whenever the tokenShixiao hook is called.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.view.View;

import com.soldaren.AbstractActivity;

public class BaseActivity extends AbstractActivity{
    @Override
    protected void sysBuild(String msg) {

    }

    @Override
    protected void tokenShixiao(String token) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public View initContentView() {
        return null;
    }

    @Override
    public void handleCreate() {

    }

    @Override
    protected void customOnClick(View v) {

    }
}
