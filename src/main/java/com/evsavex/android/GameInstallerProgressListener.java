package com.evsavex.android;

/**
 * What GameInstaller tells while it installs. onSdCardError comes from checkSdCard's caller and
 * onInstallFinished from the main thread; the others come from its background thread.
 */
public interface GameInstallerProgressListener {
	void onSdCardError(String state);

	void onNoInternetError();

	void onNoFreeSpaceError(int megaBytes);

	void onPackageBegin(String name, int size);

	/**
	 * LaunchActivity reads bytes as the total so far, measured against the size given to
	 * onPackageBegin.
	 */
	void onPackageDownload(int bytes);

	void onPackageUnpack(String name, int percent);

	void onPackageError(String name, int error);

	void onInstallFinished(boolean installOccured);
}
