package com.beldetro.single.net.update;

/**
 * 下载apk回调接口
 */
public interface DownloadCallback {

	/**
	 * 下载进度
	 * 
	 * @param progress
	 */
	public void onChangeProgress(int progress);
	
	/**
	 * 下载准备
	 */
	public void onDownloadPreare();

	/**
	 * 取消
	 * 
	 * @return 是否取消成功
	 */
	public boolean onCancel();

	/**
	 * 下载完成
	 * 
	 * @param success
	 *            下载成功或失败
	 * @param message
	 *            下载成功后的信息（如文件路径，如失败信息）
	 */
	public void onCompleted(boolean success, String message);

}
