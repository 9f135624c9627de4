/*
 * bareCall stores the package name and version. magic then reads the settings page on a new
 * thread, and when it names a bundle not yet unpacked, it unzips that bundle into a ".part"
 * directory and renames it to the bundle number. latestVersionPath picks the unpacked directory
 * with the highest number.
 */
package com.tellalio.instantheartrate.util;

import android.content.Context;

import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.web.TellalioJsonConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps an offline copy of the HTML5 bundle: the settings page of this edition and version names
 * the bundle version ("html5bundle=N"); that bundle's zip is downloaded and unpacked into
 * extractDir/N once. URL formats take package, version (and bundle version).
 */
public class OfflineDownloader {
	/**
	 * Empty until bareCall runs, so bareCall must come before magic, or the URLs carry empty
	 * parts.
	 */
	private static String packageName = "";
	private static String version = "";

	/** Reads the package and version that the URLs name. */
	public static void bareCall(Context context) {
		packageName = Device.packageName(context);
		version = Device.version(context);
	}

	/**
	 * The settings format takes package and version. The zip format takes package, version and
	 * bundle, in that order.
	 */
	public static void magic(final String zipUrlFormat, final String settingsUrlFormat, final String extractDir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String bundle = null;
					URL settings = new URL(TellalioJsonConnection.rebase(String.format(settingsUrlFormat, packageName, version)));
					BufferedReader br = new BufferedReader(new InputStreamReader(settings.openStream()));
					try {
						for (String line; (line = br.readLine()) != null; ) {
							if (line.startsWith("html5bundle=")) {
								// When several lines name a bundle, the last one wins.
								bundle = line.substring("html5bundle=".length()).trim();
							}
						}
					} finally {
						br.close();
					}
					File target = new File(extractDir, bundle == null ? "" : bundle);
					// If the page names no bundle, or that bundle's directory already exists,
					// nothing is downloaded.
					if (bundle == null || target.isDirectory()) {
						return;
					}
					URL zip = new URL(TellalioJsonConnection.rebase(String.format(zipUrlFormat, packageName, version, bundle)));
					// Unpacking into "N.part" first means the bundle appears under its own name
					// only after the whole zip is written. The ".part" name fails
					// latestVersionPath's digits-only match.
					File partial = new File(extractDir, bundle + ".part");
					unzip(zip.openStream(), partial);
					partial.renameTo(target);
				} catch (Exception e) {
					// Every failure, whether network, parse or unzip, is only logged, so callers
					// keep the bundle they already have.
					Log.e("OfflineDownloader", "No offline bundle: " + e);
				}
			}
		}).start();
	}

	private static void unzip(InputStream in, File dir) throws Exception {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(dir, entry.getName());
				// An entry whose canonical path lies outside dir, for example one named with
				// "../", is skipped.
				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created for each file, because an entry can arrive before its
				// directory entry or without one.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					for (int n; (n = zip.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/** The directory of the newest unpacked bundle, or null when there is none. */
	public static String latestVersionPath(String zipUrlFormat, String extractDir) {
		// listFiles returns null when extractDir does not exist, and the method then returns null.
		File[] dirs = new File(extractDir).listFiles();
		File latest = null;
		if (dirs != null) {
			for (File dir : dirs) {
				// Names are compared as numbers, so "10" beats "9", where a string comparison
				// would pick "9".
				if (dir.isDirectory() && dir.getName().matches("\\d+")
						&& (latest == null || Long.parseLong(dir.getName()) > Long.parseLong(latest.getName()))) {
					latest = dir;
				}
			}
		}
		return latest == null ? null : latest.getAbsolutePath();
	}
}
