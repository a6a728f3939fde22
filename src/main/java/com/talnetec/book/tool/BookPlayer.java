/*
 * Wraps one app-wide MediaPlayer that streams audio by file name, keeps its state as a code from
 * -1 to 4, and mirrors the current Audio onto registered home and play-screen views. playVoice
 * decides between pausing, resuming and preparing a new stream. Preparation is asynchronous, and
 * playback starts in onBufferingUpdate once more than 10% is buffered while the state is still 0.
 * Every state change goes through setState so the single PlayStateListener hears it, and
 * onCompletion moves on via PlayUtil.changePlay(1).
 */
package com.talnetec.book.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.bean.Audio;

import java.io.IOException;

public class BookPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		  MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Lazily created singleton that holds view references, hence the lint suppression.
	 */
	@SuppressLint("StaticFieldLeak")
	private static BookPlayer bkPlayer = null;
	private ImageView ciPhoto;
	private TextView tvName;
	private ImageView ivBack;// 及时播放界面背景
	private TextView playTvName;// 及时播放界面名称
	private PlayStateListener playListen;
	private MediaPlayer mediaPlayer;
	private Audio audio;

	private Boolean allowPlay;
	private int percent;
	/**
	 * File name of the current track, or "-1" when none; it is reset on stop and on completion.
	 */
	public static String playUrl = "-1";
	/**
	 * 播放状态：-1未播放;0,准备中;1,播放中;2暂停播放中;3播放结束;4停止
	 */
	private int state = -1;
	private BookPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer .setOnPreparedListener(this);// 设置事件监听
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	public static BookPlayer getInstance() {
		if (bkPlayer == null)
			bkPlayer = new BookPlayer();
		return bkPlayer;
	}


	/**
	 * 点击播放音频
	 * 
	 * @param audio1
	 * @param stateListener
	 */
	public void playVoice(Audio audio1, PlayStateListener... stateListener) {
		// Any call first pauses the calendar audio fragment while the home screen shows fragment
		// 3.
		HomeActivity hmA = HomeActivity.getInstance();
		if (hmA != null && hmA.whichFrag == 3) {
			if (hmA.calendarAudioFrag != null)
				hmA.calendarAudioFrag.pause();
		}
		if (audio1 == null || TextUtils.isEmpty(audio1.getVideo_file())) {
			return;
		}
		// Only a single listener argument replaces the current one; zero or several arguments
		// leave it unchanged.
		if (stateListener.length == 1) {
			setPlayListens(stateListener[0]);
		}
		boolean isThis = false;
		// 是否为此音频
		if (audio != null && audio1.getVideo_file().equals(audio.getVideo_file())) {
			isThis = true;
		}

		// For the same track, playing becomes paused and paused resumes; any other state, or a
		// different track, restarts preparation from scratch.
		if (isThis && state == 1) {
			voicePause();
		} else if (isThis && state == 2) {
			mediaStart();
		} else {
			String url1 = "http://ebook-media.example/" + audio1.getVideo_file();
			allowPlay = true;
			// A playing track is paused first, so the listener hears state 2 before the new track
			// reports 0.
			if (mediaPlayer.isPlaying()) {
				voicePause();
			}
			setAudio(audio1);
			playUrl = audio1.getVideo_file();
			startPrepareMediaPlayer(url1);

		}
	}

	/**
	 * 暂停
	 */
	public void voicePause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			setState(2);

		}
	}
	/**
	 * 准备音频
	 * 
	 * @param url1
	 */
	private  void startPrepareMediaPlayer(String url1) {
		// reset returns the player to the idle state, which setDataSource requires before it can
		// be called again.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(url1);
		} catch (IOException e) {
			e.printStackTrace();
			// On a bad source the state is left unchanged and nothing is prepared.
			return;
		}
		setState(0);
		// prepareAsync returns at once; the actual start comes from onBufferingUpdate.
		mediaPlayer.prepareAsync();
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		if (allowPlay) {
			// 缓冲足够后由 onBufferingUpdate 开始播放
		}
	}

	/**
	 * 播放音乐
	 */
	public void mediaStart() {
		mediaPlayer.start();
		setState(1);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only a track that was playing advances to the next; a stopped or paused one does not.
		if (!mp.isPlaying() && state == 1) {
			playUrl = "-1";
			setState(3);
			PlayUtil.changePlay(1);// 调用播放下一首音频
		}
	}


	/**
	 * 停止播放音频
	 */
	public void stopVoice() {
		if (mediaPlayer != null) {
			setState(4);
			mediaPlayer.stop();
			allowPlay = false;
			playUrl = "-1";
		}
	}

	/**
	 * 设置当前播放的进度条进度
	 * 
	 * @param position
	 *            百分比进度
	 */
	public void seekTo(int position) {
		if (mediaPlayer != null) {
			// position is a percentage; for example, 25 on a 200,000 ms track seeks to 50,000 ms.
			final double perc = position / 100.0;
			final int seekPoint = (int) (getDuration() * perc);
			mediaPlayer.seekTo(seekPoint);
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * 设置播放状态
	 * 
	 * @param states
	 *            状态：-1未播放;0,准备中;1,播放中;2暂停播放中;3播放结束;4停止
	 */
	public void setState(int states) {
		this.state = states;
		if (playListen != null)
			playListen.changeState(states);
	}

	int getProgress() {
		if (mediaPlayer != null && getDuration() != 0) {
			// Integer percent plus one; for example, 30,000 ms of 120,000 ms gives 25 + 1 = 26.
			return (curProgress() * 100) / getDuration() + 1;
		} else
			return 0;
	}

	public int curProgress() {
		if (mediaPlayer != null) {
			int curP = mediaPlayer.getCurrentPosition();
			// Positions above one hour (3,600,000 ms) are reported as 0, the same cap that
			// getDuration applies.
			if (curP > 3600000)
				return 0;
			return curP;
		} else
			return 0;
	}

	public int getDuration() {
		if (mediaPlayer != null) {
			int time = mediaPlayer.getDuration();
			if (time > 3600000)
				return 0;
			return time;
		}
		return 0;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}


	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
		// Every audio change refreshes the bound views.
		changePhoto();
	}

	public void changePhoto() {// 及时播放界面也要改变
		if (audio == null) {
			return;
		}
		// the home play bar follows every change, also one made while AudioActivity is on top
		if (ciPhoto != null) {
			// The image loads against HomeActivity from ActivityControl; if that activity is not
			// found, the picture is skipped but the name still updates.
			Activity ac = ActivityControl
					.getStrActivity("HomeActivity");
			if (ac != null)
				ImageUtil.loadImage(ac, "http://ebook-media.example/"
						+ audio.getBg_img(), ciPhoto);
			tvName.setText(audio.getChinese_name());
		}

		// The play-screen views update only while AudioActivity is the current activity.
		if (playTvName != null
				&& ActivityControl.getCurrentActivity().getLocalClassName()
						.equals("activity.AudioActivity")) {
			ImageUtil.loadImage(ActivityControl.getCurrentActivity(),
					"http://ebook-media.example/" + audio.getBg_img(),
					ivBack);
			playTvName.setText(audio.getChinese_name());
		}
	}

	public void setPlayListens(PlayStateListener playListen) {
		this.playListen = playListen;
	}


	public void setCiPhoto(ImageView ciPhoto) {
		this.ciPhoto = ciPhoto;
	}

	public void setTvName(TextView tvName) {
		this.tvName = tvName;
	}

	public void setIvBack(ImageView ivBack) {
		this.ivBack = ivBack;
	}

	public void setPlayTvName(TextView playTvName) {
		this.playTvName = playTvName;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferPer) {
		setPercent(bufferPer);
		// Starting only from state 0 means later buffering updates do not restart a track that is
		// already playing or paused.
		if (getState() == 0 && bufferPer > 10) {
			mediaStart();
		}
	}
}
