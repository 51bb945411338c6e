/*
 * Pages through one channel's news and albums in an XListView and opens each item in its own
 * screen. onCreateView builds the list and loads page 1; loadMore then asks loadData for the next
 * page while page is below total. Each loadData posts the channel id and page number as JSON with
 * signed headers and, on status 0, replaces or extends messages, which the inner ChannelAdapter
 * reads directly. Requests carry the fragment as tag so onDestroy can cancel them.
 */
package com.privitor.qnzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pridalin.NineGridImage;
import com.pridalin.NineGridlayout;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.MorePictureAct;
import com.privitor.qnzs.act.YouthMessageDetailAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.ContentBean;
import com.privitor.qnzs.entity.PhotoBean;
import com.privitor.qnzs.entity.PhotoListBean;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.photowall.ImagePagerActivity;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 栏目内容: 一个栏目的新闻和图集, 分页加载。
 * 点击图集打开MorePictureAct, 点击新闻打开YouthMessageDetailAct, 点击图集九宫格里的图片全屏查看(ImagePagerActivity)
 */
public class ChannelFragment extends Fragment implements XListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private XListView listView;
	/**
	 * Shared with ChannelAdapter, which reads it directly; only loadData changes it.
	 */
	private ArrayList<ContentBean.Message> messages = new ArrayList<ContentBean.Message>();
	private ChannelAdapter adapter;
	/**
	 * The last page loaded with status 0; 1 before the first reply.
	 */
	private int page = 1;
	/** 总页数 */
	private int total;

	/**
	 * A public no-argument constructor lets the system recreate the fragment; the channel id then
	 * comes back from the saved arguments.
	 */
	public ChannelFragment() {
	}

	public ChannelFragment(int channelId) {
		Bundle args = new Bundle();
		args.putInt("channelId", channelId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel, container, false);
		listView = (XListView) view.findViewById(R.id.listview);
		adapter = new ChannelAdapter();
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		// Page 1 is requested each time the view is created, and its reply replaces whatever
		// messages held.
		loadData(1);
		return view;
	}

	@Override
	public void loadMore() {
		// With page 2 and total 3 this loads page 3; with page 3 and total 3 it only marks the
		// footer as the end.
		if (page < total) {
			loadData(page + 1);
		} else {
			listView.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}

	private void loadData(final int pageNO) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelID", String.valueOf(getArguments().getInt("channelId")));
		params.put("pageNO", String.valueOf(pageNO));
		listView.setFooterViewState(LoadingFooter.State.Loading);
		// The same params feed the JSON body and RequestSigner's headers, so both are built from
		// one set of values.
		OkHttpUtils.postString().content(new Gson().toJson(params)).url(Const.CHANNEL_CONTENT)
				.headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this)
				.build().execute(new ResultCallback<ContentBean>() {
					@Override
					public void onResponse(ContentBean response, int id) {
						if (response.getStatus() == 0) {
							// Page 1 clears first, so a reload replaces the list instead of
							// appending to it.
							if (pageNO == 1) {
								messages.clear();
							}
							messages.addAll(response.result);
							// page and total change only on status 0, so a failed page can be
							// asked for again.
							page = pageNO;
							total = response.total;
							adapter.notifyDataSetChanged();
						}
						// Runs on every reply; before any successful reply page is 1 and total 0,
						// so a non-zero status on the first load marks the footer as the end.
						listView.setFooterViewState(page >= total ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Idle lets a later loadMore try again.
						listView.setFooterViewState(LoadingFooter.State.Idle);
						if (isAdded()) {// 页面关闭时取消的请求也会回调onError
							ToastUtils.showToastShort(getActivity(), "加载失败");
						}
					}
				});
	}

	private static boolean isAlbum(ContentBean.Message message) {
		// A null or empty albums list marks a plain news item.
		return message.albums != null && !message.albums.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContentBean.Message message = (ContentBean.Message) parent.getItemAtPosition(position);
		Intent intent;
		// Albums open the picture screen with all pictures and index fields; anything else opens
		// the detail screen by URL.
		if (isAlbum(message)) {
			intent = new Intent(getActivity(), MorePictureAct.class);
			intent.putExtra("list_url", message.albums);
			intent.putExtra("indexId", message.index_id);
			intent.putExtra("title", message.index_title);
			intent.putExtra("indexUrl", message.index_url);
			intent.putExtra("thumbnail", message.index_thumbnail);
		} else {
			intent = new Intent(getActivity(), YouthMessageDetailAct.class);
			intent.putExtra("url", message.index_url);
			intent.putExtra("title", message.index_title);
			intent.putExtra("from", "activity");
			intent.putExtra("thumbnail", message.index_thumbnail);
			intent.putExtra("category", message.index_category);
		}
		startActivity(intent);
	}

	/**
	 * 全屏查看图集的第index张图片(不能删除)
	 */
	private void openPicture(ContentBean.Message message, int index) {
		PhotoListBean photos = new PhotoListBean();
		// Each picture gets its list index as id, matching the index passed as image_index.
		for (int i = 0; i < message.albums.size(); i++) {
			photos.list.add(new PhotoBean(i, message.albums.get(i).pic_path));
		}
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("type", 200);
		intent.putExtra("userId", "");
		intent.putExtra("image_index", index);
		intent.putExtra("image_urls", photos);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged with this fragment in loadData.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	/**
	 * 新闻显示缩略图, 图集用九宫格显示它的图片
	 */
	class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_channel, parent, false);
			}
			// index_added must be a numeric string, since Long.parseLong throws otherwise; views
			// are looked up by id on every bind, with no holder.
			final ContentBean.Message message = messages.get(position);
			((TextView) convertView.findViewById(R.id.channel_title)).setText(message.index_title);
			((TextView) convertView.findViewById(R.id.channel_time)).setText(DateUtil.format_select(Long.parseLong(message.index_added)));
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.channel_thumb);
			NineGridlayout grid = (NineGridlayout) convertView.findViewById(R.id.channel_grid);
			// Both the grid and the thumbnail get an explicit visibility on each bind, because
			// recycled rows alternate between albums and news.
			if (isAlbum(message)) {
				thumbnail.setVisibility(View.GONE);
				grid.setVisibility(View.VISIBLE);
				List<NineGridImage> images = new ArrayList<NineGridImage>();
				for (ContentBean.Pic_info pic : message.albums) {
					images.add(new NineGridImage(pic.pic_path));
				}
				grid.setImagesData(images);
				// Click handlers go on the grid's children after setImagesData, and each captures
				// its own index so a tap opens that picture.
				for (int i = 0; i < grid.getChildCount(); i++) {
					final int index = i;
					grid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openPicture(message, index);
						}
					});
				}
			} else {
				grid.setVisibility(View.GONE);
				thumbnail.setVisibility(View.VISIBLE);
				// Glide.with the fragment ties the load to the fragment's lifecycle.
				Glide.with(ChannelFragment.this).load(message.index_thumbnail).into(thumbnail);
			}
			return convertView;
		}
	}
}
