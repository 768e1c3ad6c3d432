package com.calnorel.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calnorel.R;
import com.calnorel.service.sync.RecentsSyncService;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.UserUtils;

import org.holoeverywhere.widget.Toast;

public class LoginUtils {

    /**
     * The caller should restart itself or go to some other home screen, because after clearing
     * preferences and cleaning up there is certainly not anything meaningful left to display to the
     * user.
     * @param _autoLogout if {@code true}, user is redirected to the Sign In screen with a Toast
     */
    public static void logout(Context ctx, boolean _autoLogout) {
		SharedPreferences sb_preferences = ctx.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		// Read before clear() so the chosen server survives logout. It is written back only if it
		// was set.
		String ossb_preference = sb_preferences.getString("OPENAPI_SERVER", null);
		SharedPreferences.Editor sb_editor = sb_preferences.edit();
		sb_editor.clear();
		if (ossb_preference != null) {
			sb_editor.putString("OPENAPI_SERVER", ossb_preference);
		}
		sb_editor.commit();

		// Default preferences are wiped completely, with nothing preserved.
		SharedPreferences default_preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor default_editor = default_preferences.edit();
		default_editor.clear();
		default_editor.commit();

		PreferenceUtils.clearToken();
		UserUtils.cleanupOnLogout();
		LoginActivity.facebookLogout(true);
		RecentsSyncService.clearLastRunStartTime();

		// Restart at SbMainActivity; on auto logout ask it to show the Sign In screen.
		Intent intent = new Intent(ctx, SbMainActivity.class);
		// CLEAR_TOP drops activities above SbMainActivity. NEW_TASK allows starting from a
		// non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (_autoLogout) {
			intent.putExtra("EXTRA_SHOW_SIGN_IN", true);
            // The toast is shown before the restart, on the context passed in.
            Toast.makeText(ctx, R.string.session_expired, Toast.LENGTH_SHORT).show();
		}
		ctx.startActivity(intent);
	}

}
