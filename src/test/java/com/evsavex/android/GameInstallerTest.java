/*
 * Drives GameInstaller under Robolectric against a local HTTP server, zips built in memory, an
 * APK-like zip file and a given stream, then checks the listener events and the files left in the
 * game directory. Each install runs on the installer's background task, and Device.settle waits
 * until that task and its main-thread callbacks are done, so the assertions see the final state.
 */
package com.evsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest {
	/**
	 * Events are kept in arrival order; tests check the last one or only whether one is present.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/** Records what GameInstaller tells, as LaunchActivity hears it. */
	private final GameInstallerProgressListener listener = new GameInstallerProgressListener() {
		public void onSdCardError(String state) { events.add("sd " + state); }
		public void onNoInternetError() { events.add("offline"); }
		public void onNoFreeSpaceError(int megaBytes) { events.add("space " + megaBytes); }
		public void onPackageBegin(String name, int size) { events.add("begin " + name); }
		public void onPackageDownload(int bytes) { events.add("download"); }
		public void onPackageUnpack(String name, int percent) { events.add("unpack " + name); }
		public void onPackageError(String name, int error) { events.add("error " + name + " " + error); }
		public void onInstallFinished(boolean installOccured) { events.add("finished " + installOccured); }
	};

	@Before
	public void setUp() throws IOException {
		Device.mountSdCard();
		// Port 0 lets the system pick a free port, which serve reads back to build its urls.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Each file entry holds its own name as UTF-8, so reading an unpacked file shows which entry
	 * it came from; names ending in / become empty directory entries.
	 */
	private static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : entries) {
			zip.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) {
				zip.write(name.getBytes("UTF-8"));
			}
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Lower-case hex with two digits per byte, so a byte such as 0x0a gives 0a and the result
	 * always has 32 characters.
	 */
	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Every returned url ends in /game.zip; tests needing another path replace game in the url,
	 * and a path with no context gets the server's 404.
	 */
	private String serve(final byte[] data) {
		server.createContext("/game.zip", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			OutputStream body = exchange.getResponseBody();
			body.write(data);
			body.close();
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip";
	}

	/**
	 * A non-null standAlone is set as the installer's stand-alone stream before execute; the call
	 * returns only once the task has settled.
	 */
	private GameInstaller install(GamePackage gamePackage, byte[] standAlone) throws InterruptedException {
		GameInstaller installer = new GameInstaller(context, listener);
		if (standAlone != null) {
			installer.standAloneIs = new ByteArrayInputStream(standAlone);
		}
		installer.addPackage(gamePackage);
		installer.execute();
		Device.settle();
		return installer;
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(Device.gameDirectory(), path).toPath()), "UTF-8");
	}

	@Test
	public void downloadsVerifiesAndUnpacksAnHttpPackage() throws Exception {
		// An MD5 with a byte under 0x10 is what md5sum prints with a leading zero
		byte[] data;
		// The level name changes each round, so the archive and its MD5 change; the regex only
		// matches a 0 at an even index, the high digit of a byte, and level is rebuilt from n - 1,
		// the name in the archive that matched.
		int n = 0;
		do {
			// The ../outside.txt entry would land beside the game directory if written as named;
			// the test asserts it does not.
			data = zip("data/", "data/level" + n++ + ".txt", "top.txt", "../outside.txt");
		} while (!md5(data).matches("(..)*0.*"));
		String level = "data/level" + (n - 1) + ".txt";

		install(new GamePackage("game", serve(data), "game.zip", md5(data), data.length, "game.installed", true), null);

		// finished true must be the very last event, so no error may follow it.
		assertEquals("finished true", events.get(events.size() - 1));
		assertTrue(events.contains("download"));
		assertTrue(events.contains("unpack top.txt"));
		assertEquals(level, read(level));
		assertEquals("top.txt", read("top.txt"));
		// The zip holds no .nomedia file, yet one is expected inside the unpacked data folder.
		assertTrue(new File(Device.gameDirectory(), "data/.nomedia").exists());
		assertFalse(new File(Device.gameDirectory().getParentFile(), "outside.txt").exists());
		assertTrue(new File(Device.gameDirectory(), "game.installed").isFile());
		// The downloaded archive must be gone after unpacking while the marker stays.
		assertFalse(new File(Device.gameDirectory(), "game.zip").exists());
	}

	@Test
	public void downloadAndVerifyErrorsStopTheInstall() throws Exception {
		byte[] data = zip("top.txt");
		String url = serve(data);
		// A well-formed but wrong MD5 must give a verify error; the missing package has no MD5, so
		// only its 404 download is tested.
		install(new GamePackage("game", url, "game.zip", "0123456789abcdef0123456789abcdef", data.length, "game.installed", true), null);
		install(new GamePackage("missing", url.replace("game", "missing"), "missing.zip", null, data.length, "missing.installed", true), null);
		// The connection drops halfway through the body
		server.createContext("/cut.zip", exchange -> {
			// Announces twice the length, sends one copy, then stops the server, so the client
			// gets fewer bytes than announced.
			exchange.sendResponseHeaders(200, data.length * 2);
			exchange.getResponseBody().write(data);
			exchange.getHttpContext().getServer().stop(0);
		});
		install(new GamePackage("cut", url.replace("game", "cut"), "cut.zip", null, data.length * 2, "cut.installed", true), null);

		assertTrue(events.contains("error game " + GameInstaller.GAME_INSTALLER_ERROR_VERIFY));
		assertTrue(events.contains("error missing " + GameInstaller.GAME_INSTALLER_ERROR_DOWNLOAD));
		assertTrue(events.contains("error cut " + GameInstaller.GAME_INSTALLER_ERROR_DOWNLOAD));
		// Every package failed before unpacking, so no unpack event may appear.
		assertFalse(events.contains("unpack top.txt"));
		assertFalse(new File(Device.gameDirectory(), "game.installed").exists());
		assertFalse(new File(Device.gameDirectory(), "missing.installed").exists());
		assertFalse(new File(Device.gameDirectory(), "cut.installed").exists());
	}

	@Test
	public void apkModeKeepsOnlyTheGameAssets() throws Exception {
		// Only entries under assets/ are expected in the game directory, with that prefix dropped,
		// and the ptsdk and SLAwards.bundle folders left out.
		File apk = new File(context.getCacheDir(), "game.apk");
		Files.write(apk.toPath(), zip("AndroidManifest.xml", "res/icon.png", "assets/level.txt", "assets/sdex/code.dex",
				"assets/ptsdk/sdk.txt", "assets/SLAwards.bundle/award.txt"));

		install(new GamePackage("apk", "APK", apk.getPath(), null, (int) apk.length(), "apk.installed", true), null);

		assertEquals("assets/level.txt", read("level.txt"));
		assertEquals("assets/sdex/code.dex", read("sdex/code.dex"));
		assertFalse(new File(Device.gameDirectory(), "ptsdk").exists());
		assertFalse(new File(Device.gameDirectory(), "SLAwards.bundle").exists());
		assertFalse(new File(Device.gameDirectory(), "AndroidManifest.xml").exists());
		assertFalse(new File(Device.gameDirectory(), "res").exists());
		// Unlike a downloaded archive, the APK file itself must remain after the install.
		assertTrue(apk.exists());
	}

	@Test
	public void standAloneUnpacksFromTheGivenStream() throws Exception {
		// Size 0 and a file that is never downloaded: the data comes only from the stream that
		// install sets.
		install(new GamePackage("stand alone", "STAND_ALONE", "game.zip", null, 0, "stand.installed", true),
				zip("data/", "data/level.txt"));

		assertEquals("data/level.txt", read("data/level.txt"));
		assertTrue(new File(Device.gameDirectory(), "stand.installed").isFile());
	}
}
