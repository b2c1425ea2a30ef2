/*
 * Runs LaunchActivity under Robolectric through a full install from the app's own APK, an
 * immediate start once the marker exists, and each error path, checking the texts shown and
 * whether EvsaVexActivity was started. Files written to the game directory stay for later launches
 * within a test, which the second launch relies on.
 */
package com.evsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.evsavex.raidenlegacy.gamestick.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private static LaunchActivity launch() throws InterruptedException {
		// setup runs onCreate through onResume, so the install has already been started; settle
		// then lets it finish.
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Device.settle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Any error must leave its message in txtInfo and start no activity.
	 */
	private static LaunchActivity launchFailing(String message) throws InterruptedException {
		LaunchActivity activity = launch();
		assertEquals(message, text(activity, R.id.txtInfo));
		assertNull(shadowOf(activity).getNextStartedActivity());
		return activity;
	}

	@Test
	public void firstStartInstallsThenOpensGameAndSecondStartGoesStraightThere() throws Exception {
		Device.mountSdCard();
		LaunchActivity first = launch();
		// The last texts set stay on screen: the package name, and the unpack message, which here
		// names placeholder.txt from the APK's assets.
		assertEquals("Installing assets", text(first, R.id.txtPackageName));
		assertEquals("Unpacking placeholder.txt", text(first, R.id.txtInfo));
		File gameDirectory = Device.gameDirectory();
		assertTrue(new File(gameDirectory, "data/placeholder.txt").isFile());
		assertTrue(new File(gameDirectory, "assets.installed").isFile());
		assertEquals(EvsaVexActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// The marker from the first launch makes checkGameInstallation true, so this launch starts
		// the game in onCreate without settling and never sets a package name.
		LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(EvsaVexActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", text(second, R.id.txtPackageName));
	}

	@Test
	public void errorsStayOnTheLaunchScreenAndTheGameDoesNotOpen() throws Exception {
		// No SD card has been mounted yet, so checkSdCard fails and the state shows as removed.
		launchFailing("SD card not ready (removed)");

		Device.mountSdCard();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the install reports no connection; the saved network is put back
		// for the steps after this.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LaunchActivity offline = launchFailing("No internet connection");
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// The game's own package is under a megabyte, so the space check is seen with a larger one
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 0, 0);
		// The installer reports to the offline activity, so its text view takes the new error.
		GameInstaller installer = new GameInstaller(offline, offline);
		installer.addPackage(new GamePackage("big", "APK", offline.getPackageResourcePath(), null, 10 << 20, "big.installed", true));
		installer.execute();
		Device.settle();
		assertEquals("Not enough free space: 20 MB needed", text(offline, R.id.txtInfo));

		// A folder where the marker goes makes the last step fail
		Device.mountSdCard();
		// mountSdCard above restores the free space taken away earlier; mkdirs also creates the
		// game directory, and the error text carries the package name and the code.
		assertTrue(new File(Device.gameDirectory(), "assets.installed").mkdirs());
		launchFailing("Could not install assets (error " + GameInstaller.GAME_INSTALLER_ERROR_FINISH + ")");
	}
}
