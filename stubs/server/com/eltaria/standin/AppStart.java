package com.eltaria.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.eltaria.AndroidBookActivity;
import com.eltaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The program's start on Robolectric's device, which stands in for the Android host: it starts
 * the stand-in server, gives the device what a phone has, launches the launcher activity, lets
 * the splash pass and prints what the screen then shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Starts the stand-in server and points the device's proxy setting at it; grants the
	 * manifest's permissions, as a phone does at install, and connects the device to a network.
	 */
	public static StandInServer prepareDevice() throws Exception {
		StandInServer server = StandInServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return server;
	}

	@Test
	public void start() throws Exception {
		StandInServer server = prepareDevice();
		AndroidBookActivity activity = Robolectric.buildActivity(AndroidBookActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					System.out.println("[" + button.getText() + "]");
				}
			}
		} else {
			System.out.println("Title bar: " + ((TextView) activity.findViewById(R.id.txt_go0)).getText());
		}
		server.stop();
	}
}
