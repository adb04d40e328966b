/*
 * Shows one message passed in by the list screen and, if that message was unread, asks the server
 * to mark it read. initView reads the message from the Intent, fills the title, body and date
 * views, and fires readUserMessage. Leaving by the back button or the back key sets result code
 * 112 for an unread message so the caller can reload its list.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.UserMessageInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    private UserMessageInfo userMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgdetail);
        initView();
    }

    private void initView() {
        userMessage = (UserMessageInfo) getIntent().getSerializableExtra("UserMessageInfo");
        // Without the extra there is nothing to show, so the screen closes at once.
        if (userMessage == null) {
            finish();
        } else {
            if (userMessage.getIsread() == 0) {
                List<Long> list = new ArrayList<>();
                // The read call takes a list of ids; here it holds just this message's id.
                list.add(Long.valueOf(userMessage.getId()));
                readUserMessage(list);
            }
            ((TextView) findViewById(R.id.title)).setText(userMessage.getTitle());
            ((TextView) findViewById(R.id.contenttv)).setText(userMessage.getBody());
            ((TextView) findViewById(R.id.date)).setText(TimeUtils.getTime(userMessage.getCreateDate()));
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userMessage.getIsread() == 0) {
                        // The read request does not change the local isread value, so a message
                        // that was unread on opening still yields result 112 here.
                        setResult(112, new Intent());
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (userMessage.getIsread() == 0) {
                setResult(112, new Intent());
            }
            finish();
            // Returning true consumes the back key, so finish runs once and the default back
            // handling is skipped.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void readUserMessage(List<Long> megIds) {
        // Both callbacks only log; a failed read leaves the screen unchanged and shows nothing to
        // the user.
        VolleyUtil.getInstance(this).readUserMessage(megIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("readUserMessage reponse:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("readUserMessageonErrorResponse:" + error.getMessage());
            }
        });
    }
}
