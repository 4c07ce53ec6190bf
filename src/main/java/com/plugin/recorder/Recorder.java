/*
 * Records microphone audio to a file and plays recorded files back, using static state shared by
 * every caller. StartRecord stops any recording in progress before it begins. StopRecord releases
 * the recorder and returns the elapsed seconds. PlayRecAudio turns on the speakerphone, switches
 * to in-call mode and raises the music volume to its maximum, saving the previous volume.
 * StopRecAudio, which the completion listener also calls, releases the player and restores the
 * volume and mode; the listener then sends the file path to the stored Unity listener.
 */
package com.plugin.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;

public class Recorder 
{
	private static MediaRecorder s_recorder = null;
	private static MediaPlayer s_mediaPlayer = null;
	/**
	 * Holds the start timestamp in milliseconds while recording; StopRecord overwrites it with the
	 * elapsed duration.
	 */
	private static long s_curTime = 0;
	private static String s_filePath = "";
	/**
	 * Listener object and method name handed to PluginUnityMsg on completion; kept static because
	 * the one completion listener reads them after PlayRecAudio returns.
	 */
	private static String s_listenerName = "";
	private static String s_completedCallback = "";
	/**
	 * Music-stream volume saved before playback raises it; 7 only applies if restoreAudio runs
	 * before any volume was read.
	 */
	private static int s_volume = 7;
		
	public static boolean StartRecord(String fileName)
	{
		// Stopping first means a repeated StartRecord never leaves an earlier MediaRecorder
		// holding the microphone.
		StopRecord();
		if (fileName == null) {
			Log.e("Recorder", "StartRecord invalid rootPath");
			return false;
		}		
		File file = new File(fileName); 
        // Creates missing parent directories so setOutputFile can open the path.
        if ( !file.getParentFile().exists())
        {
        	 file.getParentFile().mkdirs();
        }
		try {
			s_recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder settings
			// and output file, then prepare and start.
			s_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			s_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			s_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// AMR narrowband in a 3GP container, mono at 4750 bit/s, the lowest AMR-NB rate, keeps
			// voice files small.
			s_recorder.setAudioEncodingBitRate(4750);	
			s_recorder.setAudioChannels(1);
			s_recorder.setOutputFile(fileName);	
			s_recorder.prepare();
			s_recorder.start();
			s_curTime = new Date().getTime();
		} catch (Exception e) {
			Log.e("Recorder", "start false   "+e.getMessage() );
			e.printStackTrace();
			// Releasing on failure leaves s_recorder null, so a later StopRecord returns 0.
			if (s_recorder != null) {
				s_recorder.release();
				s_recorder = null;
			}
			return false;
		} 
		Log.e("Recorder", "start file:"+ fileName );
		return true;
	}	
	
	public static float StopRecord()
	{
		Log.e("Recorder", "StopRecord" );
		float timeLen = 0f;
		if( s_recorder != null )
		{
			try {
				s_recorder.stop();
			} catch (RuntimeException e) {
				// stop 在还没有录到数据时失败
				e.printStackTrace();
			}
			s_recorder.release();
			s_recorder = null;
			// Example: a start at 10,000 ms and a stop at 12,500 ms give 2500 ms, returned as 2.5
			// seconds.
			s_curTime = new Date().getTime() - s_curTime;			
			timeLen = s_curTime/1000.f;		
		}		
		return timeLen;
	} 
		
	public static boolean PlayRecAudio( String filePath, String listenerName, String completedCallback )
	{
		s_filePath = filePath;
		s_listenerName = listenerName;
		s_completedCallback = completedCallback;
		
		if (filePath == null) {
			Log.e("Recorder", "PlayRecAudio failed ! invalid root path"  );
			return false;
		}
		
		// The player is reused while it exists; StopRecAudio sets it to null, so the next call
		// builds a new one with a new listener.
		if( s_mediaPlayer == null )
		{
			s_mediaPlayer = new MediaPlayer();
			s_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){					
						@Override
						public void onCompletion(MediaPlayer player) 
						{
							// Releases and restores audio first, then reports completion to Unity
							// with the path stored by the most recent PlayRecAudio call.
							if( s_mediaPlayer != null )
							{
								StopRecAudio();		
								
								try {
									PluginUnityMsg.SendUnityMessage(s_listenerName, s_completedCallback, s_filePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}					
					});
		}
		try 
		{
			   AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			   audioManager.setSpeakerphoneOn(true);   
			   audioManager.setMode(AudioManager.MODE_IN_CALL);

			// The volume is saved only when nothing is playing, so a replay during playback keeps
			// the original level rather than the forced maximum; for example, 7 out of 15 stays
			// saved as 7 across two calls.
			if (!s_mediaPlayer.isPlaying()) {
				s_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			Log.e("Recorder","AudioMode : MODE_IN_CALL");

			// reset returns a reused player to the idle state so that a new data source can be
			// set.
			s_mediaPlayer.reset();
			s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			s_mediaPlayer.setDataSource(filePath);
			s_mediaPlayer.prepare();
			s_mediaPlayer.start();		 
			Log.e("Recorder", "PlayRecAudio"  );
		} catch(Exception e){
			e.printStackTrace();
			Log.e("Recorder", "PlayRecAudio failed :" + e.getMessage() );
			// Undoes the speakerphone, mode and volume changes made above when playback setup
			// throws.
			restoreAudio();
			return false;
		}
		return true;
	}
   
	public static void StopRecAudio()
	{
		if( s_mediaPlayer != null )
		{
			s_mediaPlayer.stop();
			s_mediaPlayer.release();
			s_mediaPlayer = null;

			restoreAudio();

			Log.e("Recorder", "Stop" );
		}
	}

	// 恢复播放前的音量、普通模式并关闭扬声器
	private static void restoreAudio()
	{
		AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, s_volume, 0);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
	}
}
