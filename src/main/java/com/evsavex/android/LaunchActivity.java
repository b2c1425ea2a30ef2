package com.evsavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.raidenlegacy.gamestick.R;

import java.io.File;

/**
 * Launch screen: checks the SD card, installs the game's packages through GameInstaller with
 * their progress shown here, then opens the game screen. An error stays on this screen.
 */
public class LaunchActivity extends Activity implements GameInstallerProgressListener {
	/** True when the game data ships with the app, so no connection is needed to install it. */
	public final static boolean STAND_ALONE_BUILD = false;

	private TextView    txtInfo;
	private TextView    txtPackageName;
	private TextView    txtProgress;
	private ProgressBar progressBar;

	/**
	 * Written in onPackageBegin and read in onPackageDownload, both called on GameInstaller's
	 * background thread.
	 */
	private int         packageSize;
	/**
	 * Set only on the UI thread. An error from the background thread is posted before
	 * onInstallFinished runs on the main thread, so it is seen there.
	 */
	private boolean     bError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		txtInfo        = (TextView) findViewById(R.id.txtInfo);
		txtPackageName = (TextView) findViewById(R.id.txtPackageName);
		txtProgress    = (TextView) findViewById(R.id.txtProgress);
		progressBar    = (ProgressBar) findViewById(R.id.progressBar1);

		GameInstaller installer = new GameInstaller(this, this);
		// On an SD card error the message stays on screen and nothing is installed.
		if (!installer.checkSdCard()) {
			return;
		}
		// The game's data is carried in the APK itself, under assets/
		String apk = getPackageResourcePath();
		// Once the marker assets.installed is written, a later start opens the game without
		// installing, as LaunchActivityTest's second start shows.
		installer.addPackage(new GamePackage("assets", "APK", apk, null, (int) new File(apk).length(), "assets.installed", true));
		if (installer.checkGameInstallation()) {
			startGame();
		} else {
			installer.execute();
		}
	}

	private void startGame() {
		startActivity(new Intent(this, EvsaVexActivity.class));
		// Finishing this screen keeps Back in the game from returning to it.
		finish();
	}

	/**
	 * Safe to call from any thread; the text change always runs on the UI thread.
	 */
	private void showError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bError = true;
				txtInfo.setText(message);
			}
		});
	}

	private void showProgress(final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
				txtProgress.setText(percent + "%");
			}
		});
	}

	@Override
	public void onSdCardError(String state) {
		showError(getString(R.string.MEDIA_NOT_READY, state));
	}

	@Override
	public void onNoInternetError() {
		showError(getString(R.string.NO_CONNECTION));
	}

	@Override
	public void onNoFreeSpaceError(int megaBytes) {
		showError(getString(R.string.NO_SPACE, megaBytes));
	}

	@Override
	public void onPackageError(String name, int error) {
		showError(getString(R.string.MEDIA_PROBLEM, name, error));
	}

	@Override
	public void onPackageBegin(final String name, int size) {
		packageSize = size;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txtPackageName.setText(getString(R.string.CURRENT_PACKAGE, name));
			}
		});
		// Each package starts its bar at zero.
		showProgress(0);
	}

	@Override
	public void onPackageDownload(int bytes) {
		// For example, 512 of 2048 bytes gives 25. 100L keeps 100 * bytes from overflowing an int
		// past about 21 MB, and a size of 0 shows 0 instead of dividing by zero.
		showProgress(packageSize > 0 ? (int) (100L * bytes / packageSize) : 0);
	}

	@Override
	public void onPackageUnpack(final String name, int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txtInfo.setText(getString(R.string.UNPACKING, name));
			}
		});
		showProgress(percent);
	}

	@Override
	public void onInstallFinished(boolean installOccured) {
		// GameInstaller reports the end even after an error, which stays on screen
		if (!bError) {
			startGame();
		}
	}
}
