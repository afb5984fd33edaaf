/*
 * Shows the message passed in the launching Intent's pesan_error extra. Its OK button deletes the
 * stored user through DBUser, opens LoginActivity, and finishes this screen so Back cannot return
 * to it.
 */
package com.bralarel.nowcandriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralarel.nowcandriver.db.DBUser;

public class ErrorUser extends AppCompatActivity {
    private Button btn_login;
    private TextView tv_pesan_error;
    private String pesan_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_user);
        // If the extra is absent this is null, and the TextView then shows nothing.
        pesan_error=getIntent().getStringExtra("pesan_error");
        setLayout();
        setKlik();
    }

    public void setLayout(){
        btn_login=findViewById(R.id.btn_ok);
        tv_pesan_error=findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(pesan_error);
    }

    public void setKlik(){
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBUser dbUser=new DBUser(ErrorUser.this);
                dbUser.delete();
                Intent i=new Intent(ErrorUser.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
