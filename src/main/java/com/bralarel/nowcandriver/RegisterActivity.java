/*
 * Collects a driver applicant's full name, email, username, phone and password, checks them when
 * the next button is pressed, and passes them to RegisterDetail as intent extras. onCreate must
 * run setLayout before setKlik, because every listener is attached to a view or animation that
 * setLayout looks up. The instruction panel LL_petunjuk is shown or hidden by two slide
 * animations, and both report back to this activity. The is_expand flag is set before each
 * animation starts, and onAnimationEnd reads it to decide whether the panel ends visible or gone.
 * Failed checks are gathered into one message and shown together in a single error dialog.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Registers itself as the listener of both slide animations, so onAnimationEnd runs after either
 * one and tells them apart only through is_expand.
 */
public class RegisterActivity extends Activity implements Animation.AnimationListener {
    private Toolbar toolbar;
    private Button btn_next;
    private RelativeLayout RL_expand, RL_less;
    private Animation anim_slide_down, anim_slide_up;
    private LinearLayout LL_petunjuk;
    private TextView tv_petunjuk;
    private EditText et_fullname, et_email_address, et_username, et_phone, et_password;

    /**
     * True means the panel should be visible when the current animation ends. It starts true
     * because the panel starts shown, and RL_less acts only while it is true.
     */
    private boolean is_expand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        is_expand = true;
        setLayout();
        setKlik();
    }


    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        // tv : textview , et : edit text, IV : imageview
        String html = "";
        tv_petunjuk = findViewById(R.id.tv_petunjuk);
        html += "<h1>Selamat Datang</h1>";
        html += "Calon driver Nowcan<br /><br />";
        html += "Sebelum mengisi, mohon untuk membaca informasi berikut ini terlebih dahulu<br /><br />";
        html += "- Pendaftaran Anda tidak akan berlaku sebelum Anda melakukan aktifasi di Kantor Nowcan<br/>";
        html += "- Mohon untuk mengisi semua data yang diperlukan<br />";
        html += "- Pastikan data yang Anda masukan adalah benar<br />";
        html += "- harap persiapkan kartu identitas Anda (KTP/SIM)<br />";
        // The shown text comes from the register_welcome string resource and is parsed as HTML, so
        // tags in it render as formatting.
        tv_petunjuk.setText(Html.fromHtml(getString(R.string.register_welcome)));

        et_fullname = findViewById(R.id.et_fullname);
        et_email_address = findViewById(R.id.et_email_address);
        et_username = findViewById(R.id.et_username);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        RL_expand = findViewById(R.id.RL_expand);
        RL_less = findViewById(R.id.RL_less);
        btn_next = findViewById(R.id.btn_next);
        LL_petunjuk = findViewById(R.id.LL_petunjuk);
        // Each animation is loaded once and reused on every tap, and the listener is attached here
        // so that onAnimationEnd fires after each run.
        anim_slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        anim_slide_down.setAnimationListener(this);
        anim_slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        anim_slide_up.setAnimationListener(this);
    }

    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RL_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the animation starts so that onAnimationEnd leaves the
                // panel VISIBLE. Unlike RL_less, this handler runs on every tap, even when the
                // panel is already shown.
                is_expand = true;
                LL_petunjuk.startAnimation(anim_slide_up);
            }
        });
        RL_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops a second tap from replaying the slide while the panel is
                // collapsed. The flag flips first, so the panel ends GONE.
                if(is_expand){
                    is_expand = false;
                    LL_petunjuk.startAnimation(anim_slide_down);
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check stops early, so the dialog lists every problem at once. For example, a
                // blank email adds both the empty-email line and the invalid-email line, because
                // isValidEmail also rejects an empty string.
                String message = "";
                boolean error = false;
                // Validate fullname not empty
                if (et_fullname.getText().length() == 0) {
                    message += "- Mohon untuk mengisi nama lengkap\n";
                    error = true;
                }
                // Validate username
                if (et_username.getText().length() == 0) {
                    message += "- Mohon untuk mengisi nama pengguna\n";
                    error = true;
                }
                // This check also runs when the username is empty. A name such as "budi santoso"
                // passes the empty check but fails this one.
                if (et_username.getText().toString().contains(" ")) {
                    message += "- Username tidak boleh mengandung spasi\n";
                    error = true;
                }
                // Validate email not empty
                if (et_email_address.getText().length() == 0) {
                    message += "- Mohon untuk mengisi alamat email\n";
                    error = true;
                }
                // Validate email valid
                if (!isValidEmail(et_email_address.getText().toString())) {
                    message += "- Mohon untuk memasukan alamat email valid\n";
                    error = true;
                }
                // Validate phone
                if (et_phone.getText().length() == 0) {
                    message += "- Mohon untuk mengisi no. handphone\n";
                    error = true;
                }
                // Validate password
                if (et_password.getText().length() == 0) {
                    message += "- Mohon untuk mengisi password\n";
                    error = true;
                }
                // Cek if true show dialog, else goto next page
                if (error) {
                    final Dialog alertd = new Dialog(RegisterActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);
                    // Each problem line ends with a newline, so the dialog shows one problem per
                    // row.
                    tv_pesan_error.setText(message);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else {
                    // goto next page
                    Intent i = new Intent(RegisterActivity.this, RegisterDetail.class);
                    // These keys must match the ones RegisterDetail.onCreate reads: fullname,
                    // email, username, phone and password.
                    i.putExtra("fullname", et_fullname.getText().toString());
                    i.putExtra("email", et_email_address.getText().toString());
                    i.putExtra("username", et_username.getText().toString());
                    i.putExtra("phone", et_phone.getText().toString());
                    i.putExtra("password", et_password.getText().toString());
                    startActivity(i);
                }

            }
        });

    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // Runs after either animation. The flag set by the tap handler decides the final
        // visibility, not which animation ended.
        if (is_expand) {
            LL_petunjuk.setVisibility(View.VISIBLE);
        } else {
            LL_petunjuk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
