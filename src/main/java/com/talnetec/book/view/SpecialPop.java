/*
 * Shows a bottom-anchored popup listing the app-wide audio list, where each row has a name and a
 * play/pause button for that audio. The constructor does all the work: it fetches the list, dims
 * the activity background, caps the list height, shows the popup at once and restores the
 * background on dismiss. The inner adapter registers a player state listener so the row icons are
 * redrawn whenever playback state changes. Tapping a row or the area above the list closes the
 * popup.
 */
package com.talnetec.book.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.CommonData;
import com.talnetec.book.tool.PlayStateListener;
import com.talnetec.book.tool.PlayUtil;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;

import java.util.List;

public class SpecialPop extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMenuView;

    private ListView mMyListView;

    private Context context;

    private ChatHistoryAdapter mAdapter;

    private List<Audio> items;

    public SpecialPop(final Activity context, View parentView) {
        super(context);
        this.context = context;
        List<Audio> audios = BookApplication.getInstance().getAudios();
        // With no list, an error toast is shown and the constructor returns before any content
        // view is set, so nothing is displayed.
        if (null == audios) {
            T.showShort(T.getStringById(R.string.COMMON_ERROR_DATA));
            return;
        }
        items = audios;
        UtilTool.backgroundAlpha(context, 0.5f);
        // An empty list undoes the dimming applied just above and returns without showing the
        // popup.
        if (null == items || items.size() == 0) {
            UtilTool.backgroundAlpha(context, 1f);
            return;
        }
        // The list may take at most half the window height.
        int MaxListHeight = CommonData.WindowHeight / 2;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_list_play, null);

        mAdapter = new ChatHistoryAdapter();
        mMyListView = (ListView) mMenuView.findViewById(R.id.lv_play);
        // 用第一项的高度估算列表总高度
        View itemView = mAdapter.getView(0, null, mMyListView);
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the row reports its natural
        // height.
        itemView.measure(0, 0);
        int itemHeight = itemView.getMeasuredHeight();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // For example, rows of 120 px with 10 items need 1200 px; in a 1920 px window the cap is
        // 960, so the list is fixed at 960 px and scrolls. Otherwise the list wraps its content.
        if (itemHeight * items.size() > MaxListHeight) {
            ViewGroup.LayoutParams layoutParams = mMyListView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
            layoutParams.height = MaxListHeight;
            mMyListView.setLayoutParams(layoutParams);
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popStyle);


        // Releasing a touch above the list's top edge dismisses the popup. Returning true consumes
        // every touch on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.lv_play).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        mMyListView.setAdapter(mAdapter);
        mMyListView.setOnItemClickListener(this);
        update();

        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // Restores full background opacity, undoing the 0.5 dimming applied when the popup opened.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                UtilTool.backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * A row tap only closes the popup; playback is started from the row's play button instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
    }

    class ChatHistoryAdapter extends BaseAdapter {
        final BookPlayer bookPlayer = BookPlayer.getInstance();

        private ChatHistoryAdapter() {
            // Each player state change redraws all visible rows so their play/pause icons match
            // the current state.
            bookPlayer.setPlayListens(new PlayStateListener() {
                @Override
                public void changeState(int state) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHistoryHolder holder = null;
            final Audio audio = items.get(position);
            // Standard view-holder reuse: new rows cache their child views in the tag, and
            // recycled rows read them back.
            if (convertView == null) {
                holder = new ChatHistoryHolder();
                convertView = View.inflate(context, R.layout.item_list_play, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);

                convertView.setTag(holder);
            } else {
                holder = (ChatHistoryHolder) convertView.getTag();
            }
            holder.tvName.setText(audio.getChinese_name());
            PlayUtil.freshPlay(audio, holder.ivPlay, null,R.mipmap.ic_icon_play, R.mipmap.ic_pause);
            // The listener is rebound on every call because a recycled row may now show a
            // different audio.
            holder.ivPlay.setOnClickListener(v -> bookPlayer.playVoice(audio));
            return convertView;
        }

        class ChatHistoryHolder {
            TextView tvName;
            ImageView ivPlay;
        }
    }
}
