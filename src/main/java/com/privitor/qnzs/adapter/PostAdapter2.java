/*
 * Shows a topic's posts in a RecyclerView with one extra footer row after the last post. The
 * footer's visibility and text are kept in the adapter and pushed to the last row by
 * setFooterVisibility and setFooterText, each rebinding only that position. Post rows bind the
 * PostBean at the same index and forward clicks to the optional listener.
 */
package com.privitor.qnzs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.topic.PostBean;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.view.CircleTransform;

import java.util.ArrayList;

/**
 * 话题里的帖子列表, 最后一行是页脚(正在加载/已加载全部/加载失败)
 * It keeps the list it was given: setPosts and addPosts change that same list, so the activity's
 * list and the rows stay one.
 */
public class PostAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_POST = 0;
	private static final int TYPE_FOOTER = 1;

	public interface OnPostClickListener {
		void onPostClick(View view, PostBean post);
	}

	private final Context context;
	private final ArrayList<PostBean> posts;
	private OnPostClickListener listener;
	/**
	 * The footer starts hidden with empty text, so a new list shows only posts.
	 */
	private int footerVisibility = View.GONE;
	private String footerText = "";

	public PostAdapter2(Context context, ArrayList<PostBean> posts) {
		this.context = context;
		this.posts = posts;
	}

	public void setOnPostClickListener(OnPostClickListener listener) {
		this.listener = listener;
	}

	public boolean isFooterShown() {
		return footerVisibility == View.VISIBLE;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterVisibility(int visibility) {
		footerVisibility = visibility;
		// The footer always sits at index posts.size(), so this rebinds just that row.
		notifyItemChanged(posts.size());
	}

	public void setFooterText(String text) {
		footerText = text;
		notifyItemChanged(posts.size());
	}

	public void setPosts(ArrayList<PostBean> list) {
		// Clearing first means passing the adapter's own list here would leave it empty.
		posts.clear();
		posts.addAll(list);
		notifyDataSetChanged();
	}

	public void addPosts(ArrayList<PostBean> list) {
		posts.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// One more than the posts for the footer, so even an empty list has one row.
		return posts.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 posts, positions 0 to 2 are posts and position 3 is the footer.
		return position == posts.size() ? TYPE_FOOTER : TYPE_POST;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (viewType == TYPE_FOOTER) {
			return new FooterHolder(inflater.inflate(R.layout.item_post_footer, parent, false));
		}
		return new PostHolder(inflater.inflate(R.layout.item_post, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FooterHolder) {
			TextView footer = ((FooterHolder) holder).text;
			// Only the footer's TextView is hidden or shown; the footer row itself always exists.
			footer.setVisibility(footerVisibility);
			footer.setText(footerText);
			return;
		}
		// post is final so the click handler below refers to this row's bean.
		final PostBean post = posts.get(position);
		PostHolder h = (PostHolder) holder;
		h.title.setText(post.q_title);
		h.content.setText(post.q_description);
		h.name.setText(post.q_addname);
		// A null q_added shows nothing; otherwise it must be a numeric string for Long.parseLong.
		h.time.setText(post.q_added == null ? "" : DateUtil.format_select(Long.parseLong(post.q_added)));
		h.agree.setText(post.q_agree + "赞");
		h.answer.setText(post.q_answernum + "回答");
		Glide.with(context).load(post.avatar).placeholder(R.drawable.header_personal)
				.transform(new CircleTransform(context)).into(h.avatar);
		// The listener field is read at click time, so one set after binding still receives
		// clicks, and while it is null clicks are ignored.
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPostClick(v, post);
				}
			}
		});
	}

	static class PostHolder extends RecyclerView.ViewHolder {
		TextView title, content, name, time, agree, answer;
		ImageView avatar;

		PostHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.post_title);
			content = (TextView) view.findViewById(R.id.post_content);
			name = (TextView) view.findViewById(R.id.post_name);
			time = (TextView) view.findViewById(R.id.post_time);
			agree = (TextView) view.findViewById(R.id.post_agree);
			answer = (TextView) view.findViewById(R.id.post_answer);
			avatar = (ImageView) view.findViewById(R.id.post_avatar);
		}
	}

	static class FooterHolder extends RecyclerView.ViewHolder {
		TextView text;

		FooterHolder(View view) {
			super(view);
			text = (TextView) view.findViewById(R.id.footer_text);
		}
	}
}
