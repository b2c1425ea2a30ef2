/*
 * Installs game content packages onto external storage in a background AsyncTask. Callers add
 * GamePackage entries, then execute the task, and doInBackground walks them in order. For each
 * package it sets the shared currentPackage and runs, in this order: the marker check, the
 * connectivity and space checks, then download, verify, unpack and finish. It stops at the first
 * failure and reports it through the listener. A package counts as installed when its marker file
 * exists under gameDirectory, which is also where archives are downloaded and extracted. The
 * per-package step methods all read currentPackage, so they assume it has been set first.
 */
package com.evsavex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The task's String result is "OK" only when every package passed every step, and null on any
 * early exit.
 */
public class GameInstaller extends AsyncTask<String, String, String> {
	/**
	 * Codes passed to onPackageError, one per pipeline step in doInBackground, so the listener can
	 * tell which step failed.
	 */
	public final static int GAME_INSTALLER_ERROR_DOWNLOAD = 1;
	public final static int GAME_INSTALLER_ERROR_VERIFY   = 2;
	public final static int GAME_INSTALLER_ERROR_UNPACK   = 3;
	public final static int GAME_INSTALLER_ERROR_FINISH   = 4;
	
	/**
	 * Root for markers, downloaded archives and extracted files. The constructor builds it as
	 * external storage + /Android/data/<package name>/files.
	 */
	private String						gameDirectory		= null;
	private String						apkExpansionDir		= null;
	/**
	 * Source stream for STAND_ALONE packages. Unpacking reads it in three passes and calls reset()
	 * between them, so it must be set before the task runs and must rewind to the start of the zip
	 * data.
	 */
	protected InputStream				standAloneIs 		= null;
	                                    
	protected Context                   context;
	private GameInstallerProgressListener listener;
	
	/**
	 * Packages in install order, filled by addPackage before the task runs and cleared only after
	 * all of them succeed.
	 */
	private ArrayList<GamePackage>      packages;
	
	/**
	 * The package the step methods work on. doInBackground and checkGameInstallation set it in
	 * turn, so afterwards it holds the last package visited.
	 */
	protected GamePackage               currentPackage;  
	
	/**
	 * Set once any package lacks its marker, meaning an install was attempted; it stays true even
	 * if that install then fails.
	 */
	private boolean						bInstallOccured;
	
	public GameInstaller(Context context, GameInstallerProgressListener listener) {
		this.context   			= context;
		this.listener           = listener;
		this.packages           = new ArrayList<GamePackage>(10);
		this.currentPackage     = null;
		this.gameDirectory      = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files";
		this.apkExpansionDir    = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName();
		bInstallOccured			= false;
	}
	
	/**
	 * Returns false when there is no active network at all, otherwise whether that network is
	 * connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo == null? false : netInfo.isConnected();
	} 
	
	/**
	 * blockCount is a long, so the product is computed in long arithmetic, and the limit uses long
	 * literals, so large cards don't overflow int. For 300 MB the threshold is 300 * 1024 * 1024 =
	 * 314,572,800 bytes.
	 */
	public boolean isSpaceAvailable(int megaBytes) {
		StatFs statFs = new StatFs(
                Environment.getExternalStorageDirectory().getAbsolutePath());
	    long blockCount = statFs.getFreeBlocks();
	    int  blockSize  = statFs.getBlockSize();
	    long sizeBytes  = blockCount * blockSize;
	    return sizeBytes >= megaBytes * 1024L * 1024L;
	}

	/**
	 * Null packages are dropped silently; the order of calls sets the install order.
	 */
	public void addPackage(GamePackage gamePackage) {
		if(packages != null) {
			if(gamePackage != null) {
				packages.add(gamePackage);
			}
		}
	}

	public void start() {
	}

	public void stop() {
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as usable. Every other state, including a read-only mount, is
	 * passed to onSdCardError and yields false.
	 */
	public final boolean checkSdCard() {
		boolean result      = false;
		String  state       = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
			result = true;
        } else if (state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_REMOVED)) {
            if(listener != null) {
            	listener.onSdCardError(state);
            }
        } else if(state.equals(Environment.MEDIA_BAD_REMOVAL)) {
        	if(listener != null) {
        		listener.onSdCardError(state);
        	}
        } else if(state.equals(Environment.MEDIA_CHECKING)) {
        	if(listener != null) {
        		listener.onSdCardError(state);
        	}
        } else if(state.equals(Environment.MEDIA_SHARED)) {
        	if(listener != null) {
        		listener.onSdCardError(state);
        	}
        } else {
        	if(listener != null) {
        		listener.onSdCardError(state);
        	}
        }
		return result;
	}
	
	/**
	 * Returns false when no package is current. Otherwise it returns true only if the package's
	 * marker exists as a plain file in gameDirectory. finishCurrentPackage creates that marker, so
	 * a package only counts as installed after all its steps succeeded.
	 */
	public boolean checkCurrentPackage() {
		boolean result = false;
		if(currentPackage != null) {
			// The package counts as installed when its marker file exists
			File marker = new File(gameDirectory, currentPackage.getMarker());
			if(marker != null && marker.exists() && marker.isFile()) {
				result = true;
			}
		}
		return result;
	}
    /**
     * "APK" and "STAND_ALONE" are sentinel URLs: nothing is fetched and fullPath is just the file
     * name. Any other URL is fetched over HTTP into gameDirectory. Returns true on success or when
     * the file is already complete, and false on an I/O error, a non-200 reply or cancellation.
     */
    public boolean downloadCurrentPackage() {
        boolean result = false;

        // 1. Do we need to download?
        if (currentPackage.getUrl().equals("APK")) {
            // Done, the game is included in the APK
        	currentPackage.setFullPath(currentPackage.getFile());
            result = true;
        } else if (currentPackage.getUrl().equals("STAND_ALONE")) {
            // Done, the file is already on the phone, it is handled by the app
        	currentPackage.setFullPath(currentPackage.getFile());
            result = true;
        } else {
        	// unpackCurrentPackage opens the archive from fullPath, which is why every branch here
        	// sets it.
        	currentPackage.setFullPath(gameDirectory + "/" + currentPackage.getFile());
            // 2. Create the objects for performing the HTTP download first
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 20000;
            // Both timeouts are 20 s. A stalled connect or read throws, lands in the catch blocks
            // below and returns false.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient   client = new DefaultHttpClient(httpParameters);
            HttpGet      getRequest = new HttpGet(currentPackage.getUrl());
            
            // 3. Prepare the download file
            File downloadFile = new File(currentPackage.getFullPath());
            
            // Missing parent folders and the empty file are created up front; if that fails, the
            // download is abandoned.
            if (!downloadFile.exists()) {
                try {
                    new File(downloadFile.getParent()).mkdirs();
                    downloadFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            try {
                // 4. Execute the HTTP request
               HttpResponse getResponse = client.execute(getRequest);
                final int   statusCode   = getResponse.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.e("FileDownloader", "Error " + statusCode + " while retrieving " + currentPackage.getUrl());
                    return false;
                }
                final HttpEntity getResponseEntity = getResponse.getEntity();
                if (getResponseEntity != null) {
                    long len = getResponseEntity.getContentLength();
                    long out = 0;
                    InputStream       input = null;
                    FileOutputStream  output = null;
                    try {
                        // A file whose size matches Content-Length is taken as already complete,
                        // and the body isn't read. An unknown length is -1, which never matches,
                        // so the file is fetched. A file left partial by cancellation differs in
                        // length and is fetched again from the start, because FileOutputStream
                        // truncates it.
                        if(downloadFile.length() != len) {
                            // 5. Download the file
                            input = getResponseEntity.getContent();
                            BufferedInputStream bInput      = new BufferedInputStream(input);
                            byte[]              data        = new byte[8 * 64 * 1024]; //512KB
                            int                 bytesRead   = 0;
                            output                          = new FileOutputStream(downloadFile);
                            do {
                                bytesRead = bInput.read(data, 0, data.length);
                                if(bytesRead > 0) {
                                    out += bytesRead;
                                    output.write(data, 0, bytesRead);
                                    //update progress
                                    if(listener != null) {
                                        // Reports the cumulative byte count, cast to int, after
                                        // each chunk; after two full 512 KB reads it passes
                                        // 1,048,576.
                                        listener.onPackageDownload((int)out);
                                    }
                                }
                                // Returning here still runs the finally block below, which closes
                                // both streams.
                                if(isCancelled()) return false;
                            } while(bytesRead != -1);
                            bInput.close();
                            output.flush();
                            output.close();
                        }
                    } finally {
                        if(output != null) {
                            output.close();
                        }
                        if(input != null) {
                            input.close();
                            getResponseEntity.consumeContent();
                        }
                    }
                    System.gc();
                }
            } catch (IOException e) {
                // Aborting the request releases the connection after any failure.
                getRequest.abort();
                Log.e("FileDownloader", "I/O error while retrieving file from " + currentPackage.getUrl(), e);
                return false;
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.e("FileDownloader", "Incorrect URL: " + currentPackage.getUrl());
                return false;
            } catch (Exception e) {
                getRequest.abort();
                Log.e("FileDownloader", "Error while retrieving file from " + currentPackage.getUrl(), e);
                return false;
            }
            // Also reached when the response has no entity; nothing is written then, yet the step
            // still counts as successful.
            result = true;
        }
        return result;
    }
	
	/**
	 * Extracts the current package's zip into gameDirectory. A null current package fails, and a
	 * package without the unpack flag succeeds at once. Directory entries are made in a first pass
	 * and file entries written in a later one. Progress is readcount as a percentage of all
	 * entries.
	 */
	public boolean unpackCurrentPackage() {
		boolean 		result = false;
		if(currentPackage == null) {
			return result;
		}
		
		if (!currentPackage.getUnpack()) {
			return true;
		}
		int entrycount    = 0;
        int readcount     = 0;
		InputStream is  = null;
		
		String zipFile = currentPackage.getFullPath ();
		try {
			ZipEntry ze;    
			if(listener != null) {
				listener.onPackageUnpack("", 0);
			}

            // File-based archives take the path below. STAND_ALONE archives are read from
            // standAloneIs and return from inside the else branch, never reaching the later file
            // pass.
            if (currentPackage.getUrl().equals("STAND_ALONE") == false) {
                // Pre-parse the archive to do the percentage calculation
                ZipFile        zf = new ZipFile(zipFile);
                Enumeration    e = zf.entries();
                while (e.hasMoreElements()) {
                    // count the elements in the zip file
                    ze = (ZipEntry)e.nextElement();
                    entrycount++;
                }
                zf.close();

                // Read the stream form the file
                is = new FileInputStream(zipFile);
                BufferedInputStream bis = new BufferedInputStream(is);
                ZipInputStream     zis = new ZipInputStream(bis);
                try {
                    while ((ze = zis.getNextEntry()) != null) {
                        if (ze.isDirectory()) {  // Create the directories first
                            readcount ++;
                            String name = ze.getName();
                            if(listener != null) {
                                // readcount keeps running across both passes, so the percentages
                                // reach 100 only at the last entry. With 1 directory and 3 files
                                // they read 25, 50, 75 and 100.
                                listener.onPackageUnpack(name, 100 * readcount / entrycount);
                            }

                            File f = new File(gameDirectory + "/" + name);
                            // Canonical paths expose names like "../x" that resolve outside
                            // gameDirectory; such entries are skipped.
                            if(!isInsideGameDirectory(f)) {
                                continue;
                            }
                            f.mkdirs();
                            // Every extracted folder gets an empty .nomedia file so the media
                            // scanner leaves its files out.
                            new File(f, ".nomedia").createNewFile();
                            if(isCancelled()) return false;
                        }
                    }
                } catch (IOException e1) {
                    // A failure here does not stop the file extraction
                    e1.printStackTrace();
                } finally {
                    // Closing the ZipInputStream closes the buffered and file streams under it.
                    zis.close();
                }
            } else {
                // We already have the file
                try {
                    // A stream has no central directory, so entries are counted by walking through
                    // them all once.
                    entrycount = 0;
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream( standAloneIs));
                    while (zis.getNextEntry() != null) {
                        entrycount++;
                    }
                    readcount = 0 ;
                    // Rewinds for the directory pass. A fresh ZipInputStream is built after each
                    // reset because the old one has buffered data past the rewind point.
                    standAloneIs.reset();
                    zis = new ZipInputStream( new BufferedInputStream(standAloneIs));
                    try {
                        while ((ze = zis.getNextEntry()) != null) {
                            if (ze.isDirectory()) {  // Create the directories first
                                readcount ++;
                                String name = ze.getName();
                                if(listener != null) {
                                    listener.onPackageUnpack(name, 100 * readcount / entrycount);
                                }

                                File f = new File(gameDirectory + "/" + name);
                                if(!isInsideGameDirectory(f)) {
                                    continue;
                                }
                                f.mkdirs();
                                new File(f, ".nomedia").createNewFile();
                                if(isCancelled()) return false;
                            }
                        }
                    } catch (IOException e3) {
                        // A failure here does not stop the file extraction
                        e3.printStackTrace();
                    }
                    // Third pass over the same stream: this one writes the files.
                    standAloneIs.reset();
                    zis = new ZipInputStream( new BufferedInputStream(standAloneIs));
                    byte[]      buffer = new byte[4 * 64 * 1024]; //256KB
                    while ((ze = zis.getNextEntry()) != null) {
                        if (!ze.isDirectory()) { 
                            readcount ++;
                            String rawname = ze.getName();
                            if (currentPackage.getUrl().equals("APK"))
                            {
                                // Filter the PT directory at least for the apk, and keep the rest
                                if (rawname.startsWith("assets/") && !rawname.startsWith("assets/ptsdk"))
                                {
                                    // Drops the 7-character "assets/" prefix, so
                                    // "assets/data/a.pak" becomes "data/a.pak". Entries outside
                                    // assets/, and those under assets/ptsdk, are skipped.
                                    rawname = rawname.substring(7);
                                } else {
                                    // Ignore the file
                                    continue;
                                }
                                
                                // Skip the slawards.bundle library folder
                                if (rawname.startsWith("SLAwards.bundle/"))
                                {
                                    continue;
                                }
                                
                                // Skip the sdex directory on T-Store builds
                                if (EvsaVexActivity.T_STORE_BUILD && rawname.startsWith("sdex/"))
                                {
                                    continue;
                                }
                            }
                            
                            // name is only the last path segment and is shown to the listener;
                            // rawname decides where the file goes. "data/a.pak" reports "a.pak".
                            int index        = rawname.lastIndexOf ( '/' );
                            String name      = rawname;
                            
                            if (index != -1)
                            {
                                name = rawname.substring(index+1);
                            }
                            
                            if(listener != null) {
                                listener.onPackageUnpack(name, 100 * readcount / entrycount);
                            }

                            if(isCancelled()) return false;

                            File out = new File(gameDirectory + "/" + rawname);
                            if(!isInsideGameDirectory(out)) {
                                continue;
                            }
                               
                            // A file whose length matches the entry's uncompressed size is kept,
                            // so a rerun skips finished files. ZipInputStream reports -1 for a
                            // size it doesn't know yet, and such files are always rewritten.
                            if(out.exists()) {
                                if(out.length() == ze.getSize()) {
                                    continue;
                                }
                                out.delete();
                            }
                            
                            out.createNewFile();
                            FileOutputStream fout = new FileOutputStream(gameDirectory + "/" + rawname);
                            BufferedOutputStream bos = new BufferedOutputStream(fout, 64 * 1024); //64KB
                            int count = 0;
                            try {
                                // zis.read returns -1 at the end of the current entry, not of the
                                // archive, so this loop copies exactly one file.
                                while( (count = zis.read(buffer)) != -1) {
                                    bos.write(buffer, 0, count);
                                }
                                bos.flush();
                                fout.flush();
                                bos.close();
                            } finally {
                                fout.close();
                            }
                
                            zis.closeEntry();
                            if(isCancelled()) return false;
                        }
                    }
                    zis.close();
                    // A cancellation that arrives after the last entry still makes this return
                    // false.
                    return !isCancelled();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
            }

		    // Read the stream form the file
			is = new FileInputStream(zipFile);
			// The archive is opened again for the file pass because the directory-pass stream is
			// already closed.
			BufferedInputStream bis = new BufferedInputStream(is);
			ZipInputStream     zis = new ZipInputStream(bis);
			
			//buffered writer
			byte[]      buffer = new byte[4 * 64 * 1024]; //256KB
			// Mirrors the STAND_ALONE file pass: the same APK filtering, skip rules, size check
			// and copy loop.
			while((ze = zis.getNextEntry()) != null) {
				if(!ze.isDirectory()) {
					readcount ++;
					String rawname = ze.getName();
					if (currentPackage.getUrl().equals("APK"))
					{
						// Filter the PT directory at least for the apk, and keep the rest
						if (rawname.startsWith("assets/") && !rawname.startsWith("assets/ptsdk"))
						{
							rawname = rawname.substring(7);
						} else {
							// Ignore the file
							continue;
						}
						
						// Skip the slawards.bundle library folder
						if (rawname.startsWith("SLAwards.bundle/"))
						{
							continue;
						}
						
                        // Skip the sdex directory on T-Store builds
                        if (EvsaVexActivity.T_STORE_BUILD && rawname.startsWith("sdex/"))
                        {
                            continue;
                        }
					}
					
					int index        = rawname.lastIndexOf ( '/' );
					String name      = rawname;
					
					if (index != -1)
					{
						name = rawname.substring(index+1);
					}
					
					if(listener != null) {
						listener.onPackageUnpack(name, 100 * readcount / entrycount);
					}

					if(isCancelled()) return false;

					File out = new File(gameDirectory + "/" + rawname);
					if(!isInsideGameDirectory(out)) {
						continue;
					}
					   
					if(out.exists()) {
						if(out.length() == ze.getSize()) {
							continue;
						}
						out.delete();
					}
					// APK entries lose their assets/ prefix, so no directory entry made their folder
					out.getParentFile().mkdirs();
					out.createNewFile();
					FileOutputStream fout = new FileOutputStream(gameDirectory + "/" + rawname);
					BufferedOutputStream bos = new BufferedOutputStream(fout, 64 * 1024); //64KB
					int count = 0;
					try {
						while( (count = zis.read(buffer)) != -1) {
							bos.write(buffer, 0, count);
						}
						bos.flush();
						fout.flush();
						bos.close();
					} finally {
						fout.close();
					}
		
					zis.closeEntry();
					if(isCancelled()) return false;
				}
			}
			zis.close();
			// A cancellation between the last entry and here still yields false.
			result = !isCancelled();
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		} finally {
			// This close covers the paths that left through an exception or an early return.
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		return result;
	}
    
    /**
     * Creates the marker that checkCurrentPackage tests. createNewFile returns false if the marker
     * already exists, which fails the step. For unpacked packages it then deletes the archive from
     * gameDirectory; that deletion does not affect the result.
     */
    public boolean finishCurrentPackage() {
    	boolean result = false;
    	File marker = new File(gameDirectory, currentPackage.getMarker());
		try {
			result = marker.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	if(currentPackage.getUnpack()) {
    		try {
    			File gameFile = new File(gameDirectory, currentPackage.getFile());
    			gameFile.delete();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }
	
	/**
	 * A null current package fails, and a missing or empty MD5 passes without reading anything.
	 * Otherwise the file gameDirectory/getFile() is hashed in 64 KB chunks and compared to the
	 * expected hex string, ignoring case. A missing file or any exception fails.
	 */
	public boolean verifyCurrentPackage() {
		boolean result = false;
		if(currentPackage == null) {
			return result;
		}
		
		if(currentPackage.getMD5() != null && !currentPackage.getMD5().isEmpty()) {
			try {
				final int bufferReaderSize = 64 * 1024; //64KB
				File inFile = new File(gameDirectory + "/" + currentPackage.getFile());
				if(inFile != null && inFile.exists()) {
					FileInputStream 	fis = new FileInputStream(inFile);
					byte[] 				buffer = new byte[bufferReaderSize];
					MessageDigest 		digest = MessageDigest.getInstance("MD5");
					int                 read = 0;
					do {
						read = fis.read(buffer, 0, bufferReaderSize);
						if(read != -1) {
							digest.update(buffer, 0, read);
						}
					}while(read != -1);
					fis.close();
					byte[] md5 = digest.digest();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < md5.length; i++) {
						// Masking with 0xFF turns the signed byte into 0..255 and %02x pads it to
						// two digits, so byte -1 becomes "ff" and 10 becomes "0a". The 16-byte
						// digest yields 32 characters.
						sb.append(String.format("%02x", md5[i] & 0xFF));
					}
					String fileMD5 = sb.toString();
					result = fileMD5.equalsIgnoreCase(currentPackage.getMD5());
				} else {
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			// No checksum to verify against
			result = true;	
		}
    	return result;
	}
	
	/**
	 * Appending the separator stops a sibling such as ".../files2" from passing as inside
	 * ".../files". getCanonicalPath also resolves ".." segments and symbolic links before the
	 * comparison.
	 */
	private boolean isInsideGameDirectory(File f) throws IOException {
		String base   = new File(gameDirectory).getCanonicalPath();
		String target = f.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
	
	/**
	 * mkdir makes only one level, so each ancestor is created in order from Android down to files.
	 * The results aren't checked.
	 */
	private final void createRequiredDirectories() {
		// 1. create Android directory if not exists
		File directory = new File(Environment.getExternalStorageDirectory() + "/Android");
		if(!directory.exists()) {
			directory.mkdir();
		}
		
		// 2. Parent data directory if not exists
		directory = new File(Environment.getExternalStorageDirectory() + "/Android/data");
		if(!directory.exists()) {
			directory.mkdir();
		}
		
		// 3. create game folder if not exists
		directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName());
		if(!directory.exists()) {
			directory.mkdir();
		}
		
		// 4. create files folder if not exists
		directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files");
		if(!directory.exists()) {
			directory.mkdir();
		}
	}
	
	/**
	 * Returns true only if every added package has its marker, and true for an empty list. Nothing
	 * is downloaded.
	 */
	public final boolean checkGameInstallation() {
		createRequiredDirectories();
		
		for(GamePackage gp : packages) {
			currentPackage = gp;
			if(!checkCurrentPackage()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		
		createRequiredDirectories();
		
		// A .nomedia file at the root of gameDirectory; a failure to create it is logged and the
		// install carries on.
		File nomedia = new File(gameDirectory, ".nomedia");
		try {
			if(!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for(GamePackage gp : packages) {
			currentPackage = gp;
			if(listener != null) {
				listener.onPackageBegin(currentPackage.getName(), currentPackage.getSize());
			}
			// Cancellation is polled between steps, and each of these returns yields a null
			// result.
			if(isCancelled()) return result;

			// Packages already installed are skipped before any network or space check.
			if(checkCurrentPackage()) {
				continue;
			} else {
			    bInstallOccured = true;
			}
			if(isCancelled()) return result;
			
			// When LaunchActivity.STAND_ALONE_BUILD is set, the connectivity check is skipped.
			if(!LaunchActivity.STAND_ALONE_BUILD && !isOnline()) {
				if(listener != null) {
					listener.onNoInternetError();
				}
				return result;
			}
			
			if(isCancelled()) return result;
			
			// Whole megabytes from the byte size, doubled when unpacking because the archive and
			// the extracted files coexist until finishCurrentPackage deletes the archive.
			// 157,286,400 bytes gives 150 MB, then 300 MB. Sizes under 1 MB round down to 0, which
			// always passes.
			int required = currentPackage.getSize() / 1024 / 1024;
			if(currentPackage.getUnpack()) {
				required *= 2; //MB
			}
			//just show the error
			if(!isSpaceAvailable(required)) {
				if(listener != null) {
					listener.onNoFreeSpaceError(required);
				}
				return result;
			}
			
			if(!downloadCurrentPackage()) {
				if(listener != null) {
					listener.onPackageError(currentPackage.getName(), GameInstaller.GAME_INSTALLER_ERROR_DOWNLOAD);
				}
				return result;
			}
			if(isCancelled()) return result;

			if(!verifyCurrentPackage()) {
				if(listener != null) {
					listener.onPackageError(currentPackage.getName(), GameInstaller.GAME_INSTALLER_ERROR_VERIFY);
				}
				return result;
			}
			if(isCancelled()) return result;
			
			if(!unpackCurrentPackage()) {
				if(listener != null) {
					listener.onPackageError(currentPackage.getName(), GameInstaller.GAME_INSTALLER_ERROR_UNPACK);
				}
				return result;
			}
			if(isCancelled()) return result;
			
			if(!finishCurrentPackage()) {
				if(listener != null) {
					listener.onPackageError(currentPackage.getName(), GameInstaller.GAME_INSTALLER_ERROR_FINISH);
				}
				return result;
			}
		}

		// The list is cleared only after every package succeeded; on any early exit it keeps all
		// its packages.
		packages.clear();
		result = "OK";
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if(listener != null) {
			// AsyncTask calls this on the UI thread only when the task wasn't cancelled. It
			// reports whether an install was attempted, not whether it succeeded.
			listener.onInstallFinished( bInstallOccured );
		}
	}
}
