/*
 * A FileFilter that, while listing a directory, sorts ordinary non-empty files into per-type lists
 * by their lower-case extension instead of returning them. accept returns true only for visible
 * directories that are not on the folder blacklist, so File.listFiles with this filter yields only
 * subdirectories to walk, and the files found are collected through the getters. The flags given
 * to the constructor choose which lists fill, and isAll sends every qualifying file to one list
 * with no extension check. The static helpers give the same extension and type tests without any
 * collecting.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 本地文件过滤类，目前支持PICTURE、MUSIC、VIDEO、DOCUMENT 四种文件类型
 */
@SuppressLint("DefaultLocale")
public class AutoFilter implements FileFilter {

    private boolean mIsAcceptPicture;// 是否过滤图片类型文件
    private boolean mIsAcceptVideo;// 是否过滤视频类型文件
    private boolean mIsAcceptMusic;// 是否过滤音频类型文件
    private boolean mIsAcceptDoc;// 是否过滤文档类型文件
    /**
     * When set, the parent folder of the next picture is recorded and the flag then turns itself
     * off, so one picture-holding folder is recorded per setIsAcceptAlbum(true).
     */
    private boolean mIsAcceptAlbum;    // 是否只抓取第一张图片
    private boolean mIsAll;
    
    /**
     * These lists only grow inside this class; a single instance used across several directories
     * adds up results from all of them.
     */
    private ArrayList<File> mPictureList;
    private ArrayList<File> mAlbumList;
    private ArrayList<File> mVideoList;
    private ArrayList<File> mMusicList;
    private ArrayList<File> mDocList;
    private ArrayList<File> mAllFileList;

	/**
     * @param isAcceptPicture 过滤图片
     * @param isAcceptVideo 过滤视频
     * @param isAcceptMusic 过滤音频
     */
    public AutoFilter(boolean isAcceptPicture, boolean isAcceptVideo,
    		boolean isAcceptMusic,boolean isAcceptDoc,boolean isAll) {
        this.mIsAcceptPicture = isAcceptPicture;
        this.mIsAcceptVideo = isAcceptVideo;
        this.mIsAcceptMusic = isAcceptMusic;
        this.mIsAcceptDoc = isAcceptDoc;
        mPictureList = new ArrayList<File>();
        mAlbumList = new ArrayList<File>();
        mVideoList = new ArrayList<File>();
        mMusicList = new ArrayList<File>();
        mDocList = new ArrayList<File>();
        mAllFileList = new ArrayList<File>();
        mIsAll = isAll;
    }

    public void setIsAcceptAlbum(boolean isAcceptAlbum) {
        this.mIsAcceptAlbum = isAcceptAlbum;
    }
    
    public ArrayList<File> getAllFileList(){
    	return mAllFileList;
    }

    public ArrayList<File> getPictureList() {
        return mPictureList;
    }

    public ArrayList<File> getAlbumList() {
        return mAlbumList;
    }

    public ArrayList<File> getVideoList() {
        return mVideoList;
    }

    public ArrayList<File> getMusicList() {
        return mMusicList;
    }

    public ArrayList<File> getDocList() {
        return mDocList;
    }

    /**
     * 过滤功能实现方法
     */
    @Override
    @SuppressLint("DefaultLocale")
    public boolean accept(File f) {

        // Hidden entries are rejected before the directory check, so hidden folders are never
        // walked.
        if (f.isHidden()) {
            // 隐藏文件不显示
            return false;
        } else if (f.isDirectory()) {
            // 目录不属于黑名单的可以显示
        	return !Media.FOLDER_BLACKLIST.contains(f.getPath().toLowerCase());
        } else {
            if (!f.isFile()) {
                // 过滤非正常文件
                return false;
            }
            if(!FileTool.isNormalFile(f.getPath())){
            	return false;
            }
            if(!FileTool.shouldShowFile(f) ){
            	return false;
            }
            // Zero-length files fall through to the final return false and are not recorded in any
            // list.
            if(f.length()> 0){
	            // In isAll mode every qualifying file, including one with no extension, goes into
	            // mAllFileList, and the type checks are skipped.
	            if(mIsAll ){
	            	mAllFileList.add(f);
	            	return false;
	            }
	            String fileName = f.getName().toLowerCase();
	            String fileExt = "";
	            int dotIndex = fileName.lastIndexOf(".");
	            if (dotIndex != -1) {
	                // The extension keeps its dot, so "Photo.JPG" gives ".jpg", and "a.tar.gz"
	                // gives ".gz".
	                fileExt = fileName.substring(dotIndex);
	            } else {
	                // 过滤没有扩展名的文件
	            	return false;
	            }
	            
	            // 抓取照片
	            if (mIsAcceptPicture) {
	            	// The type checks run in order: picture, album, music, video, document. The
	            	// first one that matches records the file and returns, so with pictures
	            	// accepted, the album flag is never reached for that file.
	            	boolean isPic = Media.PICTURE_EXTENSIONS.contains(fileExt);
	            	if(isPic){
	            		if(f.length() != 0){
	            			mPictureList.add(f);
	            		}
	            		return false;
	            	}
	            }
	            // 抓取相册
	            if (mIsAcceptAlbum) {
	            	boolean isPic = Media.PICTURE_EXTENSIONS.contains(fileExt);
	            	if(isPic ){
	            		mIsAcceptAlbum = false;
	            		if(f.length() != 0){
	            			mAlbumList.add(f.getParentFile());
	            		}
	            		return false;
	            	}
	            }
	            //抓取音乐
	            if (mIsAcceptMusic) {
	            	boolean isMusic = Media.AUDIO_EXTENSIONS.contains(fileExt);
	            	if(isMusic){
	            		if(f.length() != 0){
	            			mMusicList.add(f);
	            		}
	            		return false;
	            	}
	            }
	            //抓取视频
	            if (mIsAcceptVideo) {
	            	boolean isVideo = Media.VIDEO_EXTENSIONS.contains(fileExt);
	            	if(isVideo){
	            		if(f.length() != 0){
	            			mVideoList.add(f);
	            		}
	            		return false;
	            	}
	            }
	            //抓取文档
	            if (mIsAcceptDoc) {
	            	// Documents are matched against Media.DOCUMENT_BLACKLIST, the same set
	            	// acceptDoc uses.
	            	boolean isDoc = Media.DOCUMENT_BLACKLIST.contains(fileExt);
	            	if(isDoc){
	            		if(f.length() != 0){
	            			mDocList.add(f);
	            		}
	            		return false;
	            	}
	            }
            }

        }
        return false;
    }
    
    /**
     * Returns the lower-case extension with its dot for a visible entry that is not a blacklisted
     * folder, or null when the name has no dot or the entry is excluded. A directory whose name
     * contains a dot also gets an extension back.
     */
    @SuppressLint("DefaultLocale")
	public static String canAccept(File f){
    	
	    if (!f.isHidden() && (!f.isDirectory() || !Media.FOLDER_BLACKLIST.contains(f.getPath().toLowerCase()))) {
            String fileName = f.getName().toLowerCase();
            String fileExt = null;
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                fileExt = fileName.substring(dotIndex);
                return fileExt;
            }
	    }
    	return null;
    }
    
    public static boolean acceptPicture(String fileExt){
    	return Media.PICTURE_EXTENSIONS.contains(fileExt);
    }
    
    public static boolean acceptMusic(String fileExt){
    	return Media.AUDIO_EXTENSIONS.contains(fileExt);
    }
    
    public static boolean acceptVideo(String fileExt){
    	return Media.VIDEO_EXTENSIONS.contains(fileExt);
    }
    
    public static boolean acceptDoc(String fileExt){
    	return Media.DOCUMENT_BLACKLIST.contains(fileExt);
    }
}
