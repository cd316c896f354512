/*
 * Lazily created singleton that plays sound files through Android's MediaPlayer and holds back
 * other sounds until a welcome clip has finished. While isPlayWelcome is true, play only records a
 * path. When a clip completes or fails to start, playSoundCallBack clears the flag and plays the
 * recorded path, or otherwise reports completion to m_jni.
 */
package com.ellaza.android;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerHandle
{
    public static boolean isPlayWelcome = false;
    private static MapbarJNI m_jni;
    private MediaPlayer player = null;
    private static MediaPlayerHandle mMediaPlayerHandle;
    private boolean isPlaying=false;
    private String strNextSound;

    private MediaPlayerHandle() {
    }

    public static MediaPlayerHandle getInstance() {
        if (mMediaPlayerHandle == null) {
            mMediaPlayerHandle = new MediaPlayerHandle();
        }
        return mMediaPlayerHandle;
    }


    public void setMapbarJNI(MapbarJNI _m_jni) {
        m_jni = _m_jni;
    }

    /**
     * 播放声音
     * @param path 内部存储地址
     */
    public boolean play(String path){
    	//欢迎声音播放结束之后才可以接着播放导航播报，否则存入字段，播放完欢迎播放之后在播放导航播报。
    	boolean flag = true;
    	// Only the last path passed while the welcome clip plays is kept; earlier ones are
    	// overwritten.
    	if(isPlayWelcome){
    		strNextSound = path;
    	}else{
    		player = new MediaPlayer();
    		isPlaying = true;
    		 try {
    			 player.setDataSource(path);
    			 player.setOnCompletionListener(completeLis);
    	         player.prepare();
    	         player.start();
    	     }  catch (IllegalArgumentException e) {
    	    	 // A failed start still calls playSoundCallBack, so the welcome hand-off or the
    	    	 // m_jni callback happens as if the clip had ended; a NullPointerException returns
    	    	 // false without it.
    	    	 playSoundCallBack();
    	         e.printStackTrace();
    	         flag = false;
    	     }catch (IllegalStateException e) {
    	    	 playSoundCallBack();
    	         e.printStackTrace();
    	         flag = false;
    	     } catch (IOException e) {
    	    	 playSoundCallBack();
    	         e.printStackTrace();
    	         flag = false;
    	     }catch(NullPointerException e){
    	         e.printStackTrace();
    	         flag = false;
    	     }
    	}
        return flag;
    }
    
    public boolean playWelcome(String path){
    	boolean flag = true;
		player = new MediaPlayer();
		isPlaying = true;
		 try {
			 player.setDataSource(path);
			 player.setOnCompletionListener(completeLis);
	         player.prepare();
	         player.start();
	     }  catch (IllegalArgumentException e) {
	    	 playSoundCallBack();
	         e.printStackTrace();
	         flag = false;
	     }catch (IllegalStateException e) {
	    	 playSoundCallBack();
	         e.printStackTrace();
	         flag = false;
	     } catch (IOException e) {
	    	 playSoundCallBack();
	         e.printStackTrace();
	         flag = false;
	     }catch(NullPointerException e){
	         e.printStackTrace();
	         flag = false;
	     }
       return flag;
   }
    
	private MediaPlayer.OnCompletionListener completeLis = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The callback runs before mp.release(), so any queued sound is already started on a
            // new player when this one is released.
            playSoundCallBack();
            mp.release();
        }
    };
    
    public void playSoundCallBack(){
    	isPlaying=false;
    	// The flag is cleared before calling play, so play starts playback right away instead of
    	// storing the path again.
    	if(isPlayWelcome){
    		isPlayWelcome = false;
    		//欢迎词播放完毕之后接着播放导航播报
    		if(strNextSound!=null){
    			play(strNextSound);
    		}
    	}else if(m_jni!=null){
    		m_jni.playSoundCallBack();
    	}
    }
    
    /**
     * 暂停
     */
    public void pause(){
		if (player != null && isPlaying) {
			player.pause();
		}
    }
    
    /**
     * 停止
     */
    public void stop() {
    	// The queued sound is cleared only when a player is playing, but the player reference is
    	// always dropped.
    	if(player != null && isPlaying) {
	        player.stop();
	        strNextSound = null;
    	}
        player = null;
    }
}
