/*
 * Callback for the stages of one download: start, progress, stop, success and error. Each stage is
 * handed the SQLDownLoadInfo record it concerns.
 */
package li.com.bobsonclinic.mobile.downloader;

import li.com.bobsonclinic.mobile.downloader.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {
    //開始下載
    void onStart(SQLDownLoadInfo SQLDownLoadInfo);

    void onProgress(SQLDownLoadInfo SQLDownLoadInfo, boolean update);

    //下載暫停
    void onStop(SQLDownLoadInfo SQLDownLoadInfo, boolean disk);

    //下載成功
    void onSuccess(SQLDownLoadInfo SQLDownLoadInfo);

    //下載錯誤
    void onError(SQLDownLoadInfo SQLDownLoadInfo);

}
