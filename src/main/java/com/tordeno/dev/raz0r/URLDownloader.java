/*
 * Downloads a URL to a local file on a background thread and exposes progress through volatile
 * fields that another thread can poll. downloadFileFromURL marks the state as downloading before
 * it starts the thread, so isBusy is true as soon as the call returns. The thread then copies the
 * response body to the file in 1 KB reads, updating bytesDownloaded, and finally sets a finished
 * or error state, which getState reports as an ordinal.
 */
package com.tordeno.dev.raz0r;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class URLDownloader {

   public volatile int bytesDownloaded;
   /**
    * totalBytes comes from the Content-Length header and is -1 when the server does not send one.
    */
   public volatile int totalBytes;
   private volatile DownloadState	state; 
   
   public URLDownloader() {
	   state = DownloadState.URLFILESTATE_IDLE; 
   }
   
   public void downloadFileFromURL(final String urlString, final String filename) {
	   state = DownloadState.URLFILESTATE_DOWNLOADING; 
	   Thread t = new Thread(
			   		new Runnable() {
			   			public void run() {
			   			      
			   				try {
			   					URL url = new URL(urlString);
			   				    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			   				    urlConnection.setRequestMethod("GET");
			   				    urlConnection.setDoOutput(false);
			   				    urlConnection.connect();
  
			   				    File file = new File(filename);
			   				    // Any existing file at filename is deleted and rewritten; the
			   				    // connection is opened first, so a failed connect leaves the old
			   				    // file in place.
			   				    if (file.exists())
			   				    	file.delete();
			   				    FileOutputStream fos = new FileOutputStream(file);
			   				    InputStream is = urlConnection.getInputStream();
			   				    BufferedInputStream bis = new BufferedInputStream(is);
			   
			   				    totalBytes = urlConnection.getContentLength();
			   				    int len1 = 0;
			   				    bytesDownloaded = 0;
			   				    byte[] buffer = new byte[1024];
								len1 = bis.read(buffer,0,1024); // Read up to 1kB from the web each time
								// The loop stops on the first read that returns 0 or less, which
								// is -1 at the end of the stream.
								while (len1 > 0) {
									fos.write(buffer, 0, len1);	// write the bytes to the file
									bytesDownloaded += len1;
									len1 = bis.read(buffer,0,1024);	// read next 1kB
								};
								fos.close();
								bis.close();
								state = DownloadState.URLFILESTATE_FINISHED; 
			   				}
							catch (MalformedURLException e) {
								e.printStackTrace();
								state = DownloadState.URLFILESTATE_ERROR_MALFORMEDURL;
							}
							catch (Exception e) {
								e.printStackTrace();
								state = DownloadState.URLFILESTATE_ERROR; 
							}
			   			}			   		
			   		});
	   t.start();	
   }
   /**
    * The ordinal follows declaration order, 0 idle, 1 downloading, 2 finished, 3 error, 4
    * malformed URL, so reordering the enum changes the values callers see.
    */
   public int getState() {
	   return state.ordinal();
   }
   
   public boolean isBusy() {
	   return (state == DownloadState.URLFILESTATE_DOWNLOADING);
   }
   enum DownloadState {
   	URLFILESTATE_IDLE,			// Downloader is inactive, awaiting commands
   	URLFILESTATE_DOWNLOADING,	// Downloader is busy downloading a file
   	URLFILESTATE_FINISHED,		// Downloader completed downloading a file successfully.
   	URLFILESTATE_ERROR,			// Something went wrong trying to download this file.
   	/**
   	 * Set when the URL string cannot be parsed.
   	 */
   	URLFILESTATE_ERROR_MALFORMEDURL
}  
	
}
