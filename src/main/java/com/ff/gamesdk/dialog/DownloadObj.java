/*
 * Carries one download's URL and progress from the worker to the dialog's handler.
 */
package com.ff.gamesdk.dialog;

class DownloadObj {
	final FFUpgradeDialog dialog;
	public String url="";
	public long downSize=0;
	public String fileSize="0";
	public int downPer=0;
	DownloadObj(FFUpgradeDialog dialog){
		this.dialog=dialog;
	}
}
