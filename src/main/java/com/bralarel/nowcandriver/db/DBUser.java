package com.bralarel.nowcandriver.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralarel.nowcandriver.model.User;

/**
 * Keeps the one driver logged in through the legacy login on the device, in the app's private
 * SharedPreferences, until delete() is called.
 */
public class DBUser {

    private final SharedPreferences prefs;

    public DBUser(Context context) {
        prefs = context.getSharedPreferences("db_user", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored user with the given one.
     */
    public void save(User user) {
        prefs.edit()
                .putInt("user_id", user.getUserId())
                .putString("username", user.getUsername())
                .putString("email", user.getEmail())
                .putString("full_name", user.getFullName())
                .putString("phone", user.getPhone())
                .putInt("driver_type", user.getDriverType())
                .apply();
    }

    /**
     * Returns the stored user, or null when none is stored.
     */
    public User findUser() {
        if (isNull()) {
            return null;
        }
        User user = new User();
        user.setUserId(prefs.getInt("user_id", 0));
        user.setUsername(prefs.getString("username", ""));
        user.setEmail(prefs.getString("email", ""));
        user.setFullName(prefs.getString("full_name", ""));
        user.setPhone(prefs.getString("phone", ""));
        user.setDriverType(prefs.getInt("driver_type", 0));
        return user;
    }

    public boolean isNull() {
        return !prefs.contains("user_id");
    }

    public void delete() {
        prefs.edit().clear().apply();
    }
}
