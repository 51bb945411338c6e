/*
 * Lets the user pick one topic, either from the list passed in under "list" or from the tag cloud,
 * and returns it to the caller. A list tap turns the topic into a TagDao built from its Tid and
 * Title and puts it in the cloud as the only selected tag. Tapping a tag in the cloud removes it.
 * Submit returns the first selected tag under "topicBean" with RESULT_OK, or shows a toast when
 * nothing is chosen. The pull layout is wired up, but checkCanDoRefresh always refuses, so the
 * list never refreshes.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.app.R;
import com.privitor.qnzs.dao.TagDao;
import com.privitor.qnzs.entity.topic.TopicBeanUpper;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

public class SelectTopicAct extends BaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.OnKeyEvents, PtrHandler,
        TagCloudView.OnTagClickListener {

    private Activity activity;

    private XListView listView;
    private PtrClassicFrameLayout ptrLayout;
    private SelectTopicAdapter adapter;
    private TagCloudView tagCloud;
    private ArrayList<TopicBeanUpper> topics = new ArrayList<>();
    private List<TagDao> tagDaos = new ArrayList<>();

    /**
     * Holds at most one tag through list taps, because each selection clears it before adding, and
     * the cloud is always redrawn from exactly this list.
     */
    private ArrayList<TagDao> selectedTags = new ArrayList<>();

    private void initViews() {
        TittleBarView titleBar = new TittleBarView(this);
        titleBar.setBtn_BackOnClickListener(null).setTxtTittleText(getString(R.string.tag_txt)).
                setBtn_SubmitText(getString(R.string.submit_txt)).setBtn_SubmitOnClickListener(this);

        SearchView builder = new SearchView(this);
        builder.sestHint("搜索话题").setOnEditorActionListener(this);

        tagCloud = (TagCloudView) findViewById(R.id.tagCloud);
        // The cloud sends its tag taps to tagClickListener, which removes the tapped tag from the
        // selection.
        tagCloud.setOnTagClickListener(tagClickListener);
        tagCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView = (XListView) findViewById(R.id.show_topic);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrLayout.setPtrHandler(this);
        listView.setOnItemClickListener(this);

        adapter = new SelectTopicAdapter(topics);
        listView.setAdapter(adapter);
    }

    @Override
    public void onTagClick(int position) {
        selectedTags.clear();
        selectedTags.add(tagDaos.get(position));
        tagCloud.setTagsForAddTag(selectedTags);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // Always false, so no pull ever starts and onRefreshBegin is never reached.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Intent intent = new Intent();
                // Submitting with nothing selected keeps the screen open and shows a toast.
                if (selectedTags.isEmpty()) {
                    ToastUtils.showToastShort(activity, R.string.choose_tag);
                } else {
                    // Only the first selected tag is returned; because it travels as an Intent
                    // extra, TagDao has to be Serializable or Parcelable.
                    intent.putExtra("topicBean", selectedTags.get(0));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selet_topic);
        activity = this;
        // Replaced before initViews so that the adapter built there wraps the passed-in list; the
        // cast assumes the caller stored an ArrayList of TopicBeanUpper.
        topics = (ArrayList<TopicBeanUpper>) getIntent().getExtras().get("list");
        initViews();
    }

    @Override
    public void getEdtString(String text) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Items that are not a TopicBeanUpper are skipped and leave the selection unchanged.
        if (object instanceof TopicBeanUpper) {
            TopicBeanUpper topicBean = (TopicBeanUpper) object;
            selectedTags.clear();
            // Tid is turned into text, so Tid 42 with Title "A" becomes TagDao("42", "A").
            TagDao tagDao = new TagDao(topicBean.Tid + "", topicBean.Title);
            selectedTags.add(tagDao);
            tagCloud.setTagsForAddTag(selectedTags);
        }
    }

    TagCloudView.OnTagClickListener tagClickListener = new TagCloudView.OnTagClickListener() {
        @Override
        public void onTagClick(int position) {
            // position is the index in selectedTags as the cloud shows them, so removing by it and
            // redrawing keeps the cloud and the list in step.
            selectedTags.remove(position);
            tagCloud.setTagsForAddTag(selectedTags);
        }
    };

    class SelectTopicAdapter extends BaseAdapter {
        private ArrayList<TopicBeanUpper> topics;
        SelectTopicViewHolder holder;

        public SelectTopicAdapter(ArrayList<TopicBeanUpper> topics) {
            this.topics = topics;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicBeanUpper topicBean = topics.get(position);
            String title = topicBean.Title;
            String content = topicBean.Content;

            if (convertView == null) {
                holder = new SelectTopicViewHolder();
                convertView = View.inflate(activity, R.layout.item_single, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.text);
                // The tag stores the TextView itself, not the holder, which is why the recycled
                // branch reads it back as a TextView.
                convertView.setTag(holder.titleView);
            } else {
                // The shared holder only carries the current row's view, and nothing else in it is
                // read.
                holder.titleView = (TextView) convertView.getTag();
            }
            holder.titleView.setText(title);
            return convertView;
        }

        class SelectTopicViewHolder {
            TextView titleView;
        }
    }
}
