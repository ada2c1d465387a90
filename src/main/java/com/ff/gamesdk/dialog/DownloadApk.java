/*
 * Downloads an APK over HTTP on a worker thread and reports progress to the upgrade dialog. run
 * posts a start message, calls download, and then posts success with the shared DownloadObj or
 * error with the URL. download streams the body into a .tmp sibling and renames it onto the target
 * once the stream ends. A target that already exists counts as a finished download, and no request
 * is made. The same DownloadObj is updated and sent again with each progress message.
 */
package com.ff.gamesdk.dialog;

import com.ff.gamesdk.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadApk implements Runnable {
	final FFUpgradeDialog dialog;
	private File file;
	private DownloadObj obj;
	private String uri;
	public DownloadApk(FFUpgradeDialog dialog,File file,String uri) {
		this.dialog=dialog;
		this.file=file;
		this.uri=uri;
		// obj carries the URL so the dialog's success handler can rebuild the download file path
		// from it.
		obj=new DownloadObj(dialog);
		obj.url=uri;
	}
	
	/**
	 * Returns true when the file already existed, or when a 200 response was read and the rename
	 * succeeded. Any exception, other status or failed rename gives false.
	 */
	private boolean download(File file, String url) {
        boolean result=false;
        if(file.exists()){
            result=true;
        }
        else if(file.isDirectory()){
            result=false;
        }
        else{
        	file.getParentFile().mkdirs();
        	// Writing to a .tmp name keeps a partial download from being taken as a complete one
        	// on the next call.
        	File tmpFile =new File(file.getAbsolutePath() + ".tmp");
            InputStream input = null;
            BufferedOutputStream output = null;
            DefaultHttpClient httpclient = new DefaultHttpClient();
            try{
                HttpResponse response = httpclient.execute(new HttpGet(url));
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    tmpFile.createNewFile();
                    input=response.getEntity().getContent();
                    long totalSize = response.getEntity().getContentLength();
                    obj.fileSize=FileUtil.FormetFileSize(totalSize);
                    long count = 0;
                    long per = 0;
                    long total = totalSize;
                    output = new BufferedOutputStream(new FileOutputStream(tmpFile));
                    byte data[] = new byte[64];
                    int read_count = input.read(data);
                    int pre=0;
                    int freq=0;
                    while(read_count != -1){
                        output.write(data, 0, read_count);
                        count+=read_count;
                        read_count = input.read(data);
                        freq++;
                        // When the content length is not positive, as when it is unknown, no
                        // progress is reported but the body is still written.
                        if(total>0){
                            if(per==0){
                                // per is bytes per percent. For a 5,000,000-byte body per is
                                // 50,000, so after 1,000,000 bytes value is 20.
                                per=total/100;
                            }
                            obj.downSize=count;
                            if(obj.downSize>total){
                                obj.downSize=total;
                            }
                            int value = (int)(count/per);
                            if(value>=100){
                                value=100;
                            }
                            // A report is sent when the whole percentage changes, or after 20
                            // reads without one. freq resets on each send, so with 64-byte reads
                            // there are at most 1,280 bytes between reports.
                            if(pre!=value||freq%20==0){
                            	// 接近完成时直接显示100%
                            	int percent=value;
                            	if(percent>=99){
                                	percent=100;
                                }
                                obj.downPer=percent;
                                dialog.sendMessage(dialog.MSG_DOWNLOAD_PERCENTAGE,obj);
                                pre=value;
                                freq=0;
                            }
                        }
                    }
                    if(tmpFile.renameTo(file)){
                        result = true;
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    	e.printStackTrace();
                    }
                }
                if(input!=null){
                	try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                // Shutting down the connection manager releases this one-off client's connections
                // whether or not the download succeeded.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

	@Override
	public void run() {
		try{
			dialog.sendMessage(dialog.MSG_DOWNLOAD_START);
			if(download(file,uri)){
				dialog.sendMessage(dialog.MSG_DOWNLOAD_SUCCESS,obj);
			}else{
				dialog.sendMessage(dialog.MSG_DOWNLOAD_ERROR,uri);
			}
		}catch(Exception e){
			// An exception escaping run still produces an error message carrying the URL.
			e.printStackTrace();
			dialog.sendMessage(dialog.MSG_DOWNLOAD_ERROR,uri);
		}
	}
}
