/*
 * Uploads, downloads and deletes files on an FTP server through one Apache Commons Net FTPClient,
 * using the host, port, user and password read from app config when the object is built. Each
 * public transfer method opens a connection with openConnect, does its work, then closes it with
 * closeConnect. Along the way it reports each stage to its listener as a Chinese status text.
 * Uploads first create and enter a remote directory, while downloads stream into a local file and
 * report progress in steps. All calls on one instance share the single client field and its
 * connection state.
 */
package com.beldetro.single.net.ftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.util.ConfigUtil;

public class FTP {
	
	/**
	 * Stage messages in this class pass 0 as the size, and connection messages pass a null file.
	 */
	public interface UploadProgressListener {
		public void onUploadProgress(String currentStep, long uploadSize,	File file);
	}
	public interface DownLoadProgressListener{
		/**
		 * downProcess is nonzero only for the progress messages with empty text; stage messages
		 * pass 0 and mostly a null file.
		 */
		public void onDownLoadProgress(String currentStep, long downProcess,File file);
	}
	
	public interface DeleteFileProgressListener {
		public void onDeleteProgress(String currentStep);
	};
	
	//ftp服务器地址
    private String hostName = ConfigUtil.getAppConfig(BaseApplication.getIntance()).getFtpHost();
    //ftp服务器端口号
    private int serverPort = ConfigUtil.getAppConfig(BaseApplication.getIntance()).getFtpPort();
    //ftp登录账号
    private String userName = ConfigUtil.getAppConfig(BaseApplication.getIntance()).getFtpUser();
    //ftp登录密码
    private String password = ConfigUtil.getAppConfig(BaseApplication.getIntance()).getFtpPassword();
	
    /**
     * Created once in the constructor and reused for every connect and disconnect cycle.
     */
    private FTPClient ftpClient = null;

	
	
	public FTP() {
		ftpClient = new FTPClient();
	}

	// -------------------------------------------------------upload
	/***
	 * 上传Ftp文件
	 * 
	 * @param singleFile
	 *            当地文件
	 * @param remotePath
	 *            上传服务器路径
	 * @param listener
	 * 
	 */
	public void uploadSingleFile(File singleFile, String remotePath,
			UploadProgressListener listener) throws IOException {

		// A connection failure throws from here, so no file is sent and no disconnect message is
		// reported.
		uploadBeforeOperate(remotePath, listener);

		boolean flag = uploadingSingle(singleFile, listener);
		if (flag) {
			listener.onUploadProgress("文件上传成功", 0, singleFile);

		} else {
			listener.onUploadProgress("文件上传失败", 0, singleFile);
		}

		uploadAfterOperate(listener);
	}

	/**
	 * Every file uses the same connection. A false storeFile result is reported and the loop goes
	 * on, but an IOException closes the connection and propagates, which skips the remaining files
	 * and the final disconnect message.
	 */
	public void uploadMultiFile(LinkedList<File> fileList, String remotePath,
			UploadProgressListener listener) throws IOException {

		uploadBeforeOperate(remotePath, listener);

		boolean flag;
		for (File singleFile : fileList) {
			flag = uploadingSingle(singleFile, listener);
			if (flag) {
				listener.onUploadProgress("文件上传成功", 0, singleFile);

			} else {
				listener.onUploadProgress("文件上传失败", 0, singleFile);
			}
		}

		uploadAfterOperate(listener);
	}

	/**
	 * Stores the file under its local name in the working directory that uploadBeforeOperate
	 * entered, and returns storeFile's success flag.
	 */
	private boolean uploadingSingle(File localFile,
			UploadProgressListener listener) throws IOException {
		// 带有进度的方法
		BufferedInputStream buffIn = new BufferedInputStream(
				new FileInputStream(localFile));
		ProgressInputStream progressInput = new ProgressInputStream(buffIn,
				listener, localFile);
		try {
			return ftpClient.storeFile(localFile.getName(), progressInput);
		} catch (IOException e) {
			// Drops the connection before rethrowing so a failed transfer doesn't leave it open.
			closeConnect();
			throw e;
		} finally {
			// Closing the buffered stream also closes the FileInputStream it wraps.
			buffIn.close();
		}
	}

	private void uploadBeforeOperate(String remotePath,
			UploadProgressListener listener) throws IOException {
		// 以连接到指定的IP
		try {
			openConnect();
			listener.onUploadProgress("ftp连接成功", 0, null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onUploadProgress("ftp连接失败", 0, null);
			throw e1;
		}
		ftpClient.setFileTransferMode(org.apache.commons.net.ftp.FTP.STREAM_TRANSFER_MODE);
		// 对远程目录的处理
		ftpClient.makeDirectory(remotePath);
		// Both results are ignored, so an already existing directory doesn't stop the upload. If
		// the change fails, files go to the current directory instead.
		ftpClient.changeWorkingDirectory(remotePath);
	}

	private void uploadAfterOperate(UploadProgressListener listener)
			throws IOException {

		closeConnect();
		listener.onUploadProgress("ftp断开连接", 0, null);
	}

	/***
	 * 下载文件
	 * 
	 * @param serverPath
	 *            待下载文件在服务器上的路径
	 * @param localPath
	 *            下载到当地那个路径下
	 * @param fileName
	 *            保存到本地的文件名
	 * @param listener
	 * @throws Exception
	 */
	public void downloadSingleFile(String serverPath,
			String localPath, String fileName,
			DownLoadProgressListener listener) throws Exception {
		
		// Unlike uploads, a connection failure here is reported and swallowed, and the method
		// returns normally.
		try {
			// 以连接到指定的IP
			openConnect();
			listener.onDownLoadProgress("ftp连接成功",0,null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDownLoadProgress("ftp连接失败",0,null);
			return;
		}
		
		// The listing serves as the existence check and as the source of the size; only the first
		// entry's size is used.
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length == 0) {
			listener.onDownLoadProgress("上文件不存在",0,null);
			closeConnect();
			return;
		}
		File localDir = new File(localPath);
		if (!localDir.exists()) {
			localDir.mkdirs();
		}
		// From here on localPath holds the full target path, which is reused for the success
		// callback.
		localPath = localPath + File.separator + fileName;
		long remoteSize = files[0].getSize();
		File localFile = new File(localPath);
		// The output stream below opens in append mode, so removing an old file makes the download
		// start from an empty file.
		if (localFile.exists()) {
			localFile.delete();
		}
		
		// The step is one hundredth of the remote size in whole bytes. For example, 250,000 bytes
		// gives a step of 2,500, so process reaches 5 after 12,500 bytes. A file under 100 bytes
		// gives a step of 0 and reports no progress.
		long step = remoteSize / 100;
		long process=0;
		long currentSize=0;
		OutputStream out = new FileOutputStream(localFile,true);
		// A null stream means the server didn't start the transfer.
		InputStream input=ftpClient.retrieveFileStream(serverPath);
		if (input == null) {
			out.close();
			listener.onDownLoadProgress("文件下载失败",0,null);
			closeConnect();
			return;
		}
		byte[] b=new byte[1024];
		int length=0;
		try {
			while((length=input.read(b))!=-1){
				out.write(b,0,length);
				currentSize+=length;
				// 文件小于100字节时没有进度步长
				if(step>0&&currentSize/step!=process){
					process=currentSize/step;
					// Only process values divisible by 5 are reported, such as 5, 10 and 15.
					if(process%5==0){		//太密集了，隔5个显示一个
						listener.onDownLoadProgress("", process, null);
					}
				}
			} 
		} catch (IOException e) {
			out.close();
			input.close();
			closeConnect();
			throw e;
		}
		out.flush();
		out.close();
		input.close();

		// Has to run after the data stream is closed; it reads the server's final reply for the
		// transfer, and that reply decides success.
		if (ftpClient.completePendingCommand()) {
			listener.onDownLoadProgress("文件下载成功",0,new File(localPath));
		} else {
			listener.onDownLoadProgress("文件下载失败",0,null);
		}
		closeConnect();
		listener.onDownLoadProgress("ftp断开连接",0,null);

	}
	
	/**
	 * Follows the same pattern as the download: connect, check existence by listing, act, then
	 * always disconnect. A connection failure is reported and the method returns.
	 */
	public void deleteSingleFile(String serverPath,DeleteFileProgressListener listener) throws Exception{
		try {
			// 以连接到指定的IP
			openConnect();
			listener.onDeleteProgress("ftp连接成功");
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDeleteProgress("ftp连接失败");
			return;
		}
		FTPFile[] files = ftpClient.listFiles(serverPath);
		if (files.length == 0) {
			listener.onDeleteProgress("上文件不存在");
		}else{
			if (ftpClient.deleteFile(serverPath)) {
				listener.onDeleteProgress("ftp文件删除成功");
			}else{
				listener.onDeleteProgress("ftp文件删除失败");
			}
		}
		closeConnect();
		listener.onDeleteProgress("ftp断开连接");
	}
	
	/**
	 * 连接到ftp服务器
	 * @throws IOException 
	 */
	public void openConnect() throws IOException{
		//设置字符编码
		ftpClient.setControlEncoding("UTF-8");
		//ftp服务器连接
		ftpClient.connect(hostName,serverPort);
		//验证返回码
		int reply=ftpClient.getReplyCode();
		// A non-positive reply to the connect gets a disconnect and an IOException carrying the
		// reply code.
		if(!FTPReply.isPositiveCompletion(reply)){
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		//ftp服务器登录
		ftpClient.login(userName, password);
		//返回信息验证
		reply=ftpClient.getReplyCode();
		// login's boolean is not used; this reply-code check is what catches a rejected login.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		
		// Takes the first word of the system type, for example "UNIX" from "UNIX Type: L8", to
		// configure listing parsing, with Chinese as the server language code.
		FTPClientConfig config=new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
        config.setServerLanguageCode("zh");  
        ftpClient.configure(config);
        //使用被动模式
        ftpClient.enterLocalPassiveMode(); 
        //传输类型
        ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		
	}
	
	/**
	 * 关闭ftp连接
	 */
	public void closeConnect(){
		// Errors while logging out or disconnecting are printed and swallowed, so this can run on
		// cleanup paths without throwing.
		if(ftpClient!=null){
			try {
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


}
