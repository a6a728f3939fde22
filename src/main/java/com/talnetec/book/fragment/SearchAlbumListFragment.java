/*
 * Lists the audio tracks of the album whose id HomeActivity holds in intentAlbumId, with
 * pull-to-refresh, a name filter and a play button on each row. getListData loads up to 50 tracks
 * into albums and builds a new adapter. The text watcher and the clear button then filter or
 * restore that list through the same adapter. Hide and show changes reload the list when
 * HomeActivity's whichFrag is 2 and hide it otherwise.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.activity.AudioActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.bean.AudioBean;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.PlayUtil;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAlbumListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private View view;
	/**
	 * Full list from the last successful load. Filtering reads from it and never replaces it, so
	 * clearing the text restores every track.
	 */
	List<Audio> albums = new ArrayList<>();

	private SwipeRefreshLayout fresh;
	private ListView lvAlbum;
	/**
	 * Adapter shared by the list, the text filter and the clear button.
	 */
	BaseBean baseBean;
	private HomeActivity activity;
	ImageView imDelete;
	EditText etPhone;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view == null) {
			activity = (HomeActivity) getActivity();
			initView();
			initData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show. The list reloads only while HomeActivity reports index 2;
		// otherwise it stays hidden until the next load makes it visible.
		int flag = activity.whichFrag;
		if (flag == 2) {
			initData();
		} else {
			lvAlbum.setVisibility(View.GONE);
		}
	}

	private void initView() {
		View topView = View.inflate(activity, R.layout.frag_search_album, null);
		lvAlbum = (ListView) topView.findViewById(R.id.lv_album);
		imDelete = (ImageView) topView.findViewById(R.id.im_delete);
		etPhone = (EditText) topView.findViewById(R.id.et_phone);
		ImageView iv_return = (ImageView) topView.findViewById(R.id.iv_return);
		registerBtn(iv_return, imDelete);
		view = topView;
		setRefreshData();
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				List<Audio> audios = new ArrayList<>();
				if (TextUtils.isEmpty(s)) {
					audios = albums;
					imDelete.setVisibility(View.GONE);
				} else {
					imDelete.setVisibility(View.VISIBLE);
					for (Audio audio : albums) {
						// Case-sensitive substring match on the Chinese name: typing "ab" keeps a
						// track named "xabc" but not "XABC".
						if (audio.getChinese_name().contains(s)) {
							audios.add(audio);
						}
					}
				}
				// baseBean is set only once a load succeeds; before that there is nothing to filter.
				if (baseBean != null) {
					baseBean.refreshData(audios);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void initData() {
		getListData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_return:
				activity.showFragment(1);
				break;
			case R.id.im_delete:
				// Setting empty text also fires onTextChanged, which already restores the full
				// list; the refresh below repeats that.
				etPhone.setText("");
				if (baseBean != null) {
					baseBean.refreshData(albums);
				}
				break;
		}
	}

	private void setRefreshData() {
		fresh = (SwipeRefreshLayout) view.findViewById(R.id.fresh);
		fresh.setColorSchemeResources(R.color.bac_531a18, R.color.bac_541A18, R.color.txt_833B0B);
		fresh.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		getListData();
	}

	public void getListData() {
		Map<String, Object> params = new HashMap<>();
		// Without an album id no request is made.
		if (TextUtils.isEmpty(activity.intentAlbumId)) {
			return;
		}
		params.put("albumId", activity.intentAlbumId);
		// Requests only page 1 with 50 rows; no later page is ever requested.
		params.put("page", 1);
		params.put("rows", 50);
		WebService.doRequest(WebService.POST, WebInterface.HOME_AUDIO_LIST, params, new BaseHandlerCallBack() {
			@Override
			public void success(int state, String msg, String jsonString) {
				// The spinner is stopped on every response, before the state check.
				fresh.setRefreshing(false);
				if (state == 0) {
					AudioBean audioBean = JSONObject.parseObject(jsonString, AudioBean.class);
					if (audioBean != null) {
						// A missing list keeps the previous albums and adapter.
						if (audioBean.getAudioList() == null) {
							return;
						}
						albums = audioBean.getAudioList();
						initList(albums);
					}
				}
			}
		});
	}

	private void initList(final List<Audio> audios) {
		// A new adapter is built on every load rather than refreshing the old one, so baseBean
		// always reflects the latest albums.
		baseBean = new BaseBean<Audio>(activity, audios, R.layout.item_alubm) {

			@Override
			public void setData(final BaseViewHolder viewHolder, final Audio audio, int position) {
				TextView tv_album = (TextView) viewHolder.getView(R.id.tv_album);
				TextView tv_author = (TextView) viewHolder.getView(R.id.tv_author);
				TextView tv_down = (TextView) viewHolder.getView(R.id.tv_down);
				ImageView iv_play = (ImageView) viewHolder.getView(R.id.iv_play);
				tv_album.setText(audio.getChinese_name());
				tv_author.setText(audio.getChinese_synopsis());
				tv_down.setText(String.valueOf(audio.getDownload_num()));
				// Sets iv_play to the play or pause image for this row from the player's current
				// state.
				PlayUtil.freshPlay(audio, iv_play, null, R.mipmap.ic_icon_play, R.mipmap.ic_pause);
				iv_play.setOnClickListener(p -> {
					boolean isPlaying = false;
					BookPlayer book = BookPlayer.getInstance();
					Audio audio1 = book.getAudio();
					// The row counts as playing only when the player holds a track with the same
					// video_file and its state is 1.
					if (audio1 != null && audio1.getVideo_file().equals(audio.getVideo_file()) && book.getState() == 1) {
						isPlaying = true;
					}
					// The audio screen opens, with its transition, only when the tapped track is
					// not already playing; tapping the playing row stays on this screen.
					if (!isPlaying) {
						startActivity(AudioActivity.class);
						activity.overridePendingTransition(R.anim.anim_open,R.anim.anim_in);
					}
					activity.getHomeMusic(audio.getAlbum_id());
					// The callback redraws the list after each state change, so every row's play
					// or pause icon follows the player.
					book.playVoice(audio, state -> notifyDataSetChanged());
				});
			}
		};
		lvAlbum.setAdapter(baseBean);
		// Made visible here because onHiddenChanged hides the list whenever the activity is on
		// another tab.
		lvAlbum.setVisibility(View.VISIBLE);
	}
}
