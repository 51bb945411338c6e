/*
 * Runs the compose screen for a question or post: a title and a description with length counters
 * and a character filter, an anonymity box, and a four-column grid of picked photos. Each photo
 * chosen in the picker is shrunk to JPEG and Base64 on a worker thread, handed to the main thread
 * through uiHandler, and uploaded one at a time. picturePaths and uploadIndex form that queue, and
 * each upload's onAfter starts the next one; each success adds an entry to pickedPhotos. On
 * submit, the code either updates an existing question, posts directly when a topic id was passed
 * in, or sends the fields and the comma-joined photo URLs on to QuizActivity_second.
 */
package com.privitor.qnzs.posttex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.privitor.qnzs.MyApplication;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.act.PermissionsActivity;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.dialog.ProgressDialogs;
import com.privitor.qnzs.entity.UploadPicBean;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.PermissionHelper;
import com.privitor.qnzs.util.ScreenUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.MyTextWatcher;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.widget.SpacingDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Handles clicks from the title bar's submit button through onClick, which acts only on
 * R.id.btn_submit; onCancel is an empty DialogInterface hook.
 */
public class QuizActivity_first extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener {
    public static final String[] requiredPermissions;

    static {
        // onResume checks these three permissions; if any is missing it opens PermissionsActivity,
        // and onActivityResult closes this screen unless they are granted.
        requiredPermissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


    /**
     * Taken from the "qid" extra; updateQuestion uses it in edit mode, and it is forwarded to the
     * second step otherwise.
     */
    String questionId;
    /**
     * One dialog covers a whole batch of uploads: startUpload reuses it while it is showing, and
     * onUploadComplete dismisses it after the last file.
     */
    protected ProgressDialog uploadDialog;
    /**
     * Created in onBefore of submitQuestion or updateQuestion and cancelled in their onAfter.
     */
    ProgressDialog submitDialog;
    /**
     * Set in onCreate; used as the Context for toasts, broadcasts, dialogs and the permission
     * helper.
     */
    private Activity hostActivity;

    private String type;
    private String title;

    private String inviteUid;
    private String tags;

    private CheckBox anonyCheck;
    /**
     * Recomputed from the check box on every submit: 1 when checked, 0 otherwise; it is sent as
     * the string "1" or "0".
     */
    private int anonymousFlag = 0;
    private EditText titleInput;
    private EditText descInput;
    private String titleText;
    private String descText;
    private TextView titleLengthView;
    private TextView descLengthView;
    private Bundle extras;
    private String logTag = "提问1";
    /**
     * These limits drive both the live counters and the checks in onClick; a 43-character title is
     * rejected with title_num_limit.
     */
    int titleMaxLength = 42;
    int descMaxLength = 200;
    private RecyclerView photoList;
    private GridLayoutManager layoutManager;
    private PhotoAdapter photoAdapter;
    private final AtomicInteger counter = new AtomicInteger(0);
    /**
     * Holds one entry for each successfully uploaded file. Entries are removed only in onCreate,
     * so a photo that was deselected stays here with state 1 and is not uploaded again if it is
     * picked again later.
     */
    private final ArrayList<PickedPhoto> pickedPhotos = new ArrayList<PickedPhoto>();
    /**
     * Overwritten in initViews by getStringExtra, which gives null when the extra is absent; an
     * empty string still counts as a topic.
     */
    private String tid = "";
    /**
     * Only set outside edit mode; true makes submit post at once, false opens QuizActivity_second
     * to choose the topic.
     */
    private boolean hasTid;//判断是否有topic
    private final HashMap<String, Integer> tagIndexes = new HashMap<String, Integer>();
    private ArrayList<String> recentPaths = new ArrayList<String>();
    /**
     * Set in onBefore and cleared in onAfter of both requests; submitForm starts no new request
     * while it is true, so a second tap during a post does nothing.
     */
    private boolean submitting;
    private boolean isQuestionType;
    private PermissionHelper permissionHelper;
    /**
     * Kept apart from the picker and preview request codes and from code 1, which the second step
     * uses, so onActivityResult can tell the results apart.
     */
    private static final int REQUEST_PERMISSIONS = 0;
    /**
     * Applied to both inputs in initViews.
     */
    private final InputFilter[] inputFilters = new InputFilter[]{
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The pattern is compiled on each call. If the inserted chunk (a typed
                    // character or a whole paste) contains any match, the method returns "" and
                    // drops the entire chunk, not only the matching character; returning null
                    // accepts the input unchanged.
                    Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(source);
                    return matcher.find() ? "" : null;
                }
            }
    };
    private String ttid = "";
    private int screenWidth;
    private int screenHeight;
    private ImageView addPicsButton;
    private String pendingMessage = "";
    /**
     * Created with no Looper, so it is bound to the thread that builds the activity, which is the
     * main thread. Each message carries an UploadEvent from the worker in uploadPicture. The body
     * is the JSON of its params, the headers are signed, and the tag is this activity, so
     * onDestroy cancels it. UploadCallback receives the file path so the result can be tied back
     * to the local file.
     */
    Handler uiHandler = new Handler() {
        // 在主线程发起图片上传请求
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadEvent event = (UploadEvent) msg.obj;
            OkHttpUtils.postString().url(Const.UPLOAD_PICTURE)
                    .content(new Gson().toJson(event.params))
                    .headers(RequestSigner.getInstance().buildHeaders("", event.params))
                    .tag(QuizActivity_first.this)
                    .build()
                    .writeTimeOut(20000)
                    .readTimeOut(20000)
                    .execute(new UploadCallback(QuizActivity_first.this, event.path));
        }
    };

    /**
     * Used only for logging. It picks the measure by platform level: allocation size from API 19
     * up, getByteCount from 12 to 18, and rowBytes times height below that. A 100x100 ARGB_8888
     * bitmap gives 400 × 100 = 40000 bytes.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        int result = 0;
        int version = Build.VERSION.SDK_INT; //设备SDK版本
        if (version >= 19) {
            result = bitmap.getAllocationByteCount();//Bitmap占用内存
        } else if (version >= 12) {
            result = bitmap.getByteCount();
        } else {
            result = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return result;
    }

    /**
     * Expects outWidth and outHeight already filled by a bounds-only decode. When either side is
     * larger than the target, it takes the smaller of the two rounded ratios, so the decoded image
     * stays at least about the target size on one side.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 获取图像的原始宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // For example, width 3000 and height 4000 against 480x800 give widthRatio round(6.25)
            // = 6 and heightRatio 5, so the sample size is 5 and the result is 600x800. An image
            // within both limits keeps 1.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 按采样率加载图片
     *
     * @param imgPath 图片路径
     * @return 采样后的图片
     */
    public static Bitmap decodeSampledBitmap(String imgPath) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(imgPath, options);
        // The target is fixed at 480x800 whatever the image's orientation.
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;

        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 压缩图片并转为Base64字符串
     *
     * @param imgPath 图片路径
     */
    public static String compressToBase64(String imgPath) {
        // Works in two steps: first reduce resolution by sampling, then pick a JPEG quality from
        // the size of a first full-quality encoding. The output is always JPEG, whatever the
        // source file type.
        final Bitmap bmp = decodeSampledBitmap(imgPath);
        /**
         * 第二步，对采样后的图片进行质量压缩
         */
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //按照100%的质量压缩，压缩后的数据放进baos
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // KB values come from integer division by 1024. For example, 900 KB re-encodes at 52, 500
        // KB at 85, and 300 KB keeps the quality-100 bytes. The re-encoded size is not checked
        // again.
        if ((baos.toByteArray().length / 1024) > 800) {// 大于800k时降低质量重新压缩
            baos.reset();// 重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, 52, baos);
        } else if (((baos.toByteArray().length) / 1024) > 400) {
            baos.reset();// 重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        // Logs the decoded bitmap's memory size, not the file size; this must run before recycle.
        LogUtil.log("QuizActivity_first", "压缩前大小: " + (QuizActivity_first.getBitmapByteCount(bmp) / 1024) + "k");
        byte[] bytes = baos.toByteArray();

        // toByteArray has already copied the bytes, so the bitmap can be freed here before
        // encoding.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        // Base64.DEFAULT wraps its output with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    //tid,title,description,images,anonymous,orgID,userID
    private void submitQuestion(final String titleText, final String descText, String anonymous, String tid, String images) {
        // The callback runs in this order: onBefore marks submitting and shows a non-cancellable
        // dialog, onResponse passes the reply to handleResult, and onAfter clears the flag, closes
        // the dialog and, only after a success, finishes this screen. images is the comma-joined
        // list of small URLs, and anonymous is "0" or "1".
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("images", images);
        postParams.put("tid", tid);
        postParams.put("title", titleText);
        postParams.put("description", descText);
        // The user id is read fresh from Session on every post.
        postParams.put("userID", Session.get(MyApplication.getMyApplication()).getUid());
        postParams.put("orgID", MyApplication.getOrgID());
        postParams.put("anonymous", anonymous);
        OkHttpUtils.postString().content(new Gson().toJson(postParams))
                .url(Const.QUESTION_POST)
                .headers(RequestSigner.getInstance().buildHeaders("", postParams))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {

                    // Per-request flag: handleResult sets it and onAfter, which runs after
                    // onResponse, reads it to decide whether to finish.
                    private boolean success = false;

                    public void handleResult(MessageDao dao, final int requestId) {
                        // Status 0 means success; the server's message is shown when present,
                        // otherwise a generic success text.
                        if (dao.status == 0) {
                            String id = dao.id;
                            if (dao.result != null) {
                                ToastUtils.showToastShort(hostActivity, dao.result);
                            } else {
                                ToastUtils.showToastShort(hostActivity, getString(R.string.toast_success));
                            }
                            // Result code 1 is a custom value, not RESULT_OK.
                            setResult(1);
                            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(new Intent("com.privitor.qnzs.newsub_refresh"));
                            success = true;
                            // Opens the detail page of the new question by its returned id;
                            // onAfter then finishes this screen.
                            Intent detailIntent = new Intent(hostActivity, QuesDetailAct.class);
                            detailIntent.putExtra("qid", id);
                            detailIntent.putExtra("uid", Session.get(hostActivity).getUid());
                            detailIntent.putExtra("from", "");
                            startActivity(detailIntent);
                        } else {
                            // On failure the screen stays open with its contents, so the user can
                            // submit again.
                            ToastUtils.showToastShort(hostActivity, "发帖失败, " + dao.result);
                        }

                    }

                    @Override
                    public void onAfter(int requestId) {
                        LogUtil.log(logTag, "onAfter");
                        // Reset on both success and failure, so the submit button works again.
                        submitting = false;
                        if (null != submitDialog) {
                            submitDialog.cancel();
                        }
                        if (success) {
                            MyApplication.setNeedRefresh(true);
                            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(new Intent("com.privitor.qnzs.topic_detail_refresh"));
                            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(new Intent("com.privitor.qnzs.newsub_refresh"));
                            finish();
                        }
                    }


                    @Override
                    public void onBefore(Request request, int requestId) {
                        LogUtil.log(logTag, "onStart");
                        submitting = true;
                        submitDialog = ProgressDialogs.create(QuizActivity_first.this,
                                "正在发布，请稍后......");
                        // Unlike the update dialog, this one cannot be cancelled, so a post always
                        // runs until its callbacks finish.
                        submitDialog.setCancelable(false);
                        submitDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        // Errors are only logged; onAfter still resets the flag and the dialog.
                        LogUtil.log(logTag, "onError");
                    }


                    @Override
                    public void onResponse(MessageDao response, int requestId) {
                        // 成功后的响应
                        handleResult(response, requestId);
                    }
                });
    }

    /**
     * 在后台线程压缩图片，再交给主线程上传
     *
     * @param path 图片路径
     */
    private void uploadPicture(final String path) {
        ExecutorService executors = Executors.newCachedThreadPool();
        // Compression runs off the main thread; the result is sent back as a Message, and
        // uiHandler starts the network call on the main thread.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                String value = null;

                try {
                    // Compression exceptions are caught and printed here, and the event is still
                    // sent afterwards.
                    value = compressToBase64(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String prefix = "";
                // The data-URI prefix depends only on the extension and only on the spellings
                // listed; ".Jpg", for example, gets an empty prefix.
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".JPEG")) {
                    prefix = "data:image/jpeg;base64,";
                } else if (path.endsWith(".png") || path.endsWith(".PNG")) {
                    prefix = "data:image/png;base64,";
                } else if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                    prefix = "data:image/gif;base64,";
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "topic");
                params.put("data", prefix + value);
                UploadEvent event = new UploadEvent();
                event.action = "eventbus.actions.uploadphoto";
                event.params = params;
                event.path = path;
                // obtainMessage takes a Message from the shared pool instead of allocating a new
                // one.
                Message msg = uiHandler.obtainMessage();
                msg.obj = event;
                uiHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Called from UploadCallback.onResponse, before onAfter runs onUploadComplete. Advancing
     * uploadIndex here is what moves the queue: with three paths, the first reply moves the index
     * from 0 to 1, and onUploadComplete then uploads picturePaths[1]. A status of 0 records the
     * new photo as selected (state 2).
     */
    private void handleUploadResult(UploadPicBean result, final String path) {
        uploadIndex++;
        if (0 == result.getStatus()) {
            String originalUrl = result.getResult().getO();
            String smallUrl = result.getResult().getS();
            PickedPhoto picked = new PickedPhoto();
            picked.originalUrl = originalUrl;
            picked.smallUrl = smallUrl;
            picked.localPath = path;
            picked.state = 2;
            pickedPhotos.add(picked);
            successCount++;
        } else {
            failCount++;
        }
    }

    /**
     * Counts a failed request as consumed so the queue does not stall on one bad picture; onAfter
     * (onUploadComplete) then starts the next path or reports completion.
     */
    private void onUploadFailed(String path) {
        uploadIndex++;
    }

    private void initViews() {
        LogUtil.log(logTag, "setView()");
        Intent i = getIntent();
        String from = i.getStringExtra("from");
        String tittleStr = i.getStringExtra("tittle_str");
        String content = i.getStringExtra("content");
        type = i.getStringExtra("type");
        title = i.getStringExtra("tittle");
        questionId = i.getStringExtra("qid");
        inviteUid = i.getStringExtra("inviteUID");
        tags = i.getStringExtra("q_tags");
        tid = i.getStringExtra("tid");
        ttid = i.getStringExtra("ttid");
        String rightBtnTxt;
        // Edit mode labels the button "publish" and later hides the anonymity box and photo grid;
        // submitForm then calls updateQuestion.
        if ("TYPE_EDT_QUES".equals(type)) {
            isQuestionType = true;
            rightBtnTxt = getString(R.string.publish_edt_ques);
        } else {
            isQuestionType = false;
            // Outside edit mode, only a null tid leads to the "next" step; any non-null value,
            // even empty, posts directly.
            if (null == tid) {
                hasTid = false;
                rightBtnTxt = getString(R.string.next_edt_ques);
            } else {
                hasTid = true;
                rightBtnTxt = getString(R.string.publish_edt_ques);
            }
        }
        //通用标题栏
        new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(title).setBtn_SubmitText(rightBtnTxt).setBtn_SubmitOnClickListener(this);
        //设置添加图片监听器
        addPicsButton = (ImageView) findViewById(R.id.add_pics);
        addPicsButton.setOnClickListener(this);

        //获取RecyclerView

        photoList = (RecyclerView) findViewById(R.id.recyclerView);
        photoList.setHasFixedSize(true);
        //创建 LayoutManager
        layoutManager = new GridLayoutManager(this, 4);
        //给 RecyclerView 添加 LayoutManager
        photoList.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter(this);
        photoList.addItemDecoration(new SpacingDecoration(this));
        photoList.setAdapter(photoAdapter);
        anonyCheck = (CheckBox) findViewById(R.id.anony);
        //标题
        titleInput = (EditText) findViewById(R.id.ques_title);
        //描述
        descInput = (EditText) findViewById(R.id.descrip);
        titleLengthView = (TextView) findViewById(R.id.text_length_ques_title);
        descLengthView = (TextView) findViewById(R.id.text_length_descrip);
        titleInput.setText(tittleStr);
        descInput.setText(content);
        // The counters start from the prefilled lengths, because the watchers only react to later
        // changes.
        titleLengthView.setText(getString(R.string.aply_input, titleInput.length(), titleMaxLength));
        descLengthView.setText(getString(R.string.aply_input, descInput.length(), descMaxLength));
        //编辑问题时不显示匿名和图片部分
        if ("TYPE_EDT_QUES".equals(type)) {
            anonyCheck.setVisibility(View.GONE);
            photoList.setVisibility(View.GONE);
        } else {
            photoList.setVisibility(View.VISIBLE);
        }
        // The filters are set after setText, so prefilled text is not checked by them.
        titleInput.setFilters(inputFilters);
        descInput.setFilters(inputFilters);
        //计数
        titleInput.addTextChangedListener(new MyTextWatcher(this, titleLengthView, titleMaxLength));
        descInput.addTextChangedListener(new MyTextWatcher(this, descLengthView, descMaxLength));
    }


    /**
     * Shows the local paths of selected photos plus one trailing add tile. It holds the activity
     * strongly, and taps are passed to openPhotoPicker.
     */
    static class PhotoAdapter extends RecyclerView.Adapter {
        private final ArrayList<String> photoPaths = new ArrayList<String>();
        private QuizActivity_first activity;

        public PhotoAdapter(QuizActivity_first activity) {
            this.activity = activity;
            setHasStableIds(true);// 设置数据id唯一性
        }

        @Override
        public int getItemCount() {
            // 多出的一项是添加按钮
            return photoPaths.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // 返回position 当做Id，添加按钮为-1
            return position == photoPaths.size() ? -1 : position;
        }

        public PhotoViewHolder createHolder(final ViewGroup parent, final int viewType) {
            View view;
            view = View.inflate(activity, R.layout.item_photo, null);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindPhoto((PhotoViewHolder) holder, position);
        }

        public void bindPhoto(PhotoViewHolder holder, final int position) {
            // The add tile shows ico_photo while the grid is empty and photo_add once photos
            // exist.
            if (position == photoPaths.size()) {
                if (photoPaths.size() == 0) {
                    Glide.with(this.activity)
                            .load(R.drawable.ico_photo)
                            .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                            .into(holder.photoView);
                } else {
                    Glide.with(this.activity)
                            .load(R.drawable.photo_add)
                            .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                            .into(holder.photoView);
                }
            } else {
                String path = photoPaths.get(position);
                // DiskCacheStrategy.SOURCE keeps the source data in the disk cache.
                Glide.with(this.activity).load(path)
                        .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.photoView);
            }
            // The listener captures this bind's position, so every tile, add tile included,
            // reports its index to openPhotoPicker.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        //打开照片选择器，逻辑放在Activity类中执行
                        activity.openPhotoPicker(position);
                    }
                }
            });
        }


        /**
         * Replaces the whole list and redraws every item.
         */
        public void setPaths(ArrayList<String> paths) {
            photoPaths.clear();
            photoPaths.addAll(paths);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ArrayList<String> getPaths() {
            // Returns a copy, so the picker and preview cannot change the adapter's list.
            return new ArrayList<String>(photoPaths);
        }

        static class PhotoViewHolder extends RecyclerView.ViewHolder {

            ImageView photoView;

            public PhotoViewHolder(View v) {
                super(v);
                photoView = (ImageView) v.findViewById(R.id.photo_view);
            }
        }
    }

    /**
     * Lists the photos whose state is 2 in the order their uploads succeeded, not in the order
     * they were picked.
     */
    private synchronized ArrayList<String> getLocalPaths() {
        ArrayList<String> result = new ArrayList<String>();
        synchronized (pickedPhotos) {
            for (PickedPhoto photo : pickedPhotos) {
                if (photo.state == 2) {
                    result.add(photo.localPath);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same filter and order as getLocalPaths, so index i in both lists refers to the same
     * photo.
     */
    private synchronized ArrayList<String> getRemoteUrls() {
        ArrayList<String> result = new ArrayList<>();
        synchronized (pickedPhotos) {
            for (PickedPhoto photo : pickedPhotos) {
                if (photo.state == 2) {
                    result.add(photo.smallUrl);
                }
            }
        }
        return result;
    }

    private void onUploadStart() {
    }

    /**
     * Runs from onAfter of every upload, whether it succeeded or failed, and refreshes the grid
     * after each file.
     */
    private void onUploadComplete() {

        photoAdapter.setPaths(getLocalPaths());
        // uploadIndex has already been advanced by handleUploadResult or onUploadFailed. With two
        // paths, the first completion sees 1 < 2 and uploads the second path; the second sees 2
        // and shows "上传完成", whatever the number of failures.
        if (uploadIndex >= picturePaths.size()) {
            ToastUtils.showToastShort(this, "上传完成");
            if (null != uploadDialog) {
                uploadDialog.dismiss();
            }
        } else {
            uploadPicture(picturePaths.get(uploadIndex));
        }
    }

    private void submitForm() {
        LogUtil.log(logTag, "getData()");
        if (anonyCheck.isChecked()) {
            anonymousFlag = 1;
        } else {
            anonymousFlag = 0;
        }
        titleText = titleInput.getText().toString();
        descText = descInput.getText().toString();
        // The URL string is built before the branch; edit mode does not use it.
        String pics = joinRemoteUrls();
        //编辑问题
        if ("TYPE_EDT_QUES".equals(type)) {
            // Skips the request while an earlier one is still running.
            if (!submitting) {
                updateQuestion(questionId, titleText, descText, tags);
            }

            //处理提问
        } else {
            //有topic，直接跳过选择topic过程
            if (hasTid) {
                if (!submitting) {
                    submitQuestion(titleText, descText, anonymousFlag + "", tid, pics);
                }
            } else {
                // Passes everything to the second step, which is started with request code 1; when
                // it returns with any result, onActivityResult closes this screen.
                extras = new Bundle();
                extras.putString("title", titleText);
                extras.putString("descp", descText);
                extras.putInt("anonymous", anonymousFlag);
                extras.putString("pics", pics);
                extras.putString("type", type);
                extras.putString("qid", questionId);
                extras.putString("inviteUID", inviteUid);
                extras.putString("q_tags", tags);
                Intent i = new Intent(QuizActivity_first.this, QuizActivity_second.class);
                i.putExtras(extras);
                startActivityForResult(i, 1);
            }
        }
    }

    private String joinRemoteUrls() {
        // For example, URLs [a, b, c] become "a,b,c", and no selected photos give an empty string.
        ArrayList<String> list = getRemoteUrls();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // pickedPhotos is cleared here, so a new instance starts with no uploaded photos.
        pickedPhotos.clear();
        // Must be set before PermissionHelper is built from it.
        hostActivity = this;
        screenWidth = ScreenUtil.getScreenWidth(this);
        screenHeight = ScreenUtil.getScreenHeight(this);
        permissionHelper = new PermissionHelper(hostActivity);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity: posts, updates and photo uploads.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    protected void onResume() {
        super.onResume();
        // 缺少拍照或存储权限时先去申请
        if (permissionHelper.lacksPermissions(requiredPermissions)) {
            PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSIONS, requiredPermissions);
        }
    }

    /**
     * Uploads picturePaths[uploadIndex]; later entries are started one by one from
     * onUploadComplete. A missing file is skipped by advancing the index and calling this again,
     * which keeps the dialog already showing. When the last path is missing, the dialog is closed.
     */
    private void startUpload() {
        if (!picturePaths.isEmpty()) {
            // Reuses the dialog while it is showing, so recursive calls for skipped files do not
            // stack new dialogs.
            uploadDialog = uploadDialog != null && uploadDialog.isShowing() ? uploadDialog : ProgressDialogs.create(hostActivity,
                    "上传进行中... ");
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            if (!uploadDialog.isShowing()) {
                uploadDialog.show();
            }
            //总的上传图片个数
            int total = picturePaths.size();
            // The caller must keep uploadIndex below the size of picturePaths; onActivityResult
            // resets it to 0 before the first call.
            String path = picturePaths.get(uploadIndex);
            File original = new File(path);
            if (original != null && original.exists()) {
                long originalLength = original.length();
                LogUtil.log(logTag, "压缩前大小:" + originalLength / 1024);
                uploadPicture(path);
            } else {
                //跳过本步骤
                uploadIndex++;
                if (uploadIndex < total) {
                    startUpload();
                } else if (null != uploadDialog) {
                    uploadDialog.cancel();
                }
            }
        } else {
            if (null != uploadDialog) {
                uploadDialog.cancel();
            }
        }

    }

    public void onCancel(DialogInterface dialog) {

    }

    /**
     * 调用图片选择器
     *
     * @param requestCode 图片下标
     */
    public void openPhotoPicker(int requestCode) {

        // The parameter is an adapter position. The add tile (id -1) opens the picker with the
        // current photos preselected, up to 9 photos in a 3-column grid with camera and GIFs
        // enabled; any other position opens a preview at that index. Both return through
        // onActivityResult.
        if (photoAdapter.getItemId(requestCode) != -1) {
            ArrayList<String> paths = photoAdapter.getPaths();
            PhotoPreview.builder().setPhotos(paths).setCurrentItem(requestCode).start(QuizActivity_first.this);
        } else {
            ArrayList<String> paths = photoAdapter.getPaths();
            PhotoPicker.builder()
                    .setPhotoCount(9).setGridColumnCount(3).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).setSelected(paths)
                    .start(QuizActivity_first.this);
        }
    }

    public void updateQuestion(String questionId, String title, String description, String tags) {
        // Sends questionID, title, description and tags; anonymity and photos are not part of an
        // edit.
        final HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("questionID", questionId);
        postParams.put("title", title);
        postParams.put("description", description);
        postParams.put("tags", tags);
        OkHttpUtils.postString().content(new Gson().toJson(postParams))
                .url(Const.URL_QUESTION_MODIFY).headers(RequestSigner.getInstance().buildHeaders("", postParams))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {

                    public void handleResult(MessageDao dao, final int requestId) {
                        if (dao.status == 0) {
                            ToastUtils.showToastShort(QuizActivity_first.this, getString(R.string.toast_success));
                            setResult(RESULT_OK);
                        }
                        // The screen closes whatever the status; only status 0 shows the success
                        // toast and sets RESULT_OK.
                        MyApplication.setNeedRefresh(true);
                        finish();
                    }

                    @Override
                    public void onAfter(int requestId) {
                        LogUtil.log(logTag, "onAfter");
                        submitting = false;
                        if (null != submitDialog) {
                            submitDialog.cancel();
                        }
                    }


                    @Override
                    public void onBefore(Request request, int requestId) {
                        submitting = true;
                        // Cancelling this dialog cancels every request tagged with this activity,
                        // photo uploads included.
                        submitDialog = ProgressDialogs.create(QuizActivity_first.this,
                                "正在发布，请稍后......", new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        OkHttpUtils.getInstance().cancelTag(QuizActivity_first.this);
                                    }
                                });
                        submitDialog.show();
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        // After an error the screen stays open, and onAfter resets the flag and
                        // the dialog.
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }


                    @Override
                    public void onResponse(MessageDao response, int requestId) {
                        // 成功后的响应
                        handleResult(response, requestId);
                    }
                });

    }

    /**
     * 选择图片、预览图片以及下一步页面的回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限申请页面返回: 未授权(拒绝或按返回键退出)时关闭本页面, 不再反复申请
        if (requestCode == REQUEST_PERMISSIONS) {
            if (resultCode != PermissionsActivity.PERMISSIONS_GRANTED) {
                finish();
            }
            return;
        }
        // Every result apart from the permission one clears the upload queue and resets the index,
        // including a cancelled picker or a return from the second step.
        picturePaths.clear();
        uploadIndex = 0;
        // 233：选择图片返回，666：预览图片返回
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> selectedPhotos;
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            } else {
                selectedPhotos = null;
            }
            // 先把已上传的图片都标记为未选中，再按本次选择结果重新标记
            Iterator<PickedPhoto> iterator = pickedPhotos.iterator();
            while (iterator.hasNext()) {
                iterator.next().state = 1;
            }
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                // On the first selection every picked path is queued.
                if (pickedPhotos.isEmpty()) {
                    picturePaths.addAll(selectedPhotos);
                    startUpload();
                } else {
                    // 只上传还没有上传过的图片
                    List<String> newPaths = new ArrayList<String>();
                    // For example, with A and B already uploaded and a new selection of A and C: A
                    // is marked 2 again, B stays 1 and is hidden, and only C is queued.
                    for (String path : selectedPhotos) {
                        boolean uploaded = false;
                        for (PickedPhoto photo : pickedPhotos) {
                            if (path.equals(photo.localPath)) {
                                photo.state = 2;
                                uploaded = true;
                            }
                        }
                        if (!uploaded) {
                            newPaths.add(path);
                        }
                    }
                    picturePaths.addAll(newPaths);
                    startUpload();
                }
            }
            // The grid now shows only the already-uploaded photos that are still selected; newly
            // queued ones appear as each upload finishes.
            photoAdapter.setPaths(getLocalPaths());
        } else if (requestCode == 1) {
            if (uploadDialog != null) {
                uploadDialog.cancel();
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: {
                String titleStr = titleInput.getText().toString();
                String descStr = descInput.getText().toString();
                // Checks in order: a title that is non-blank after trimming, a title of at most 42
                // chars and a description of at most 200; the first failure shows a toast and
                // stops. Lengths count UTF-16 units.
                if (TextUtils.isEmpty(titleStr.trim())) {
                    ToastUtils.showToastShort(this, R.string.no_empty_title_and_desp);
                    break;
                }
                // A title of only spaces counts as empty, while the description may be empty.
                if (titleStr.length() > titleMaxLength) {
                    ToastUtils.showToastShort(this, R.string.title_num_limit);
                    break;
                }
                if (descStr.length() > descMaxLength) {
                    ToastUtils.showToastShort(this, R.string.desp_num_limit);
                    break;
                }
                submitForm();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds the activity only through a weak reference; once it has been collected, each hook does
     * nothing. The order is onBefore, then onResponse or onError, then onAfter, and onAfter moves
     * the queue on.
     */
    public static class UploadCallback extends ResultCallback<UploadPicBean> {
        private WeakReference<QuizActivity_first> activityRef;
        private String path;

        public UploadCallback(QuizActivity_first activity, String path) {
            activityRef = new WeakReference<QuizActivity_first>(activity);
            this.path = path;
        }

        @Override
        public void onBefore(Request request, int requestId) {
            QuizActivity_first activity = activityRef.get();
            if (null != activity) {
                activity.onUploadStart();
            }
        }

        @Override
        public void onAfter(int requestId) {
            QuizActivity_first activity = activityRef.get();
            if (null != activity) {
                activity.onUploadComplete();
            }
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            QuizActivity_first activity = activityRef.get();
            if (null != activity) {
                activity.onUploadFailed(path);
            }
        }

        @Override
        public void onResponse(UploadPicBean response, int id) {
            handleResponse(response, id);
        }

        public void handleResponse(UploadPicBean result, int id) {
            QuizActivity_first activity = activityRef.get();
            if (null != activity) {
                activity.handleUploadResult(result, path);
            }
        }


    }

    /**
     * 上传图片路径列表
     */
    public ArrayList<String> picturePaths = new ArrayList<String>();
    /**
     * The index into picturePaths of the file in flight; it advances once for each finished
     * request, whether it succeeded or failed.
     */
    int uploadIndex = 0;
    int failCount = 0;
    int successCount = 0;

    /**
     * One uploaded file: localPath feeds the grid, smallUrl is what gets submitted, and state 2
     * marks it as currently selected.
     */
    static class  PickedPhoto {

        /**
         * 上传成功后返回的原图地址
         */
        public String originalUrl;
        /**
         * 本地路径，用来加载展示用
         */
        public String localPath;
        /**
         * 上传成功后获取得到的url路径
         */
        public String smallUrl;
        /**
         * 选中状态，2 表示已上传且被选中
         */
        public int state;

        @Override
        public boolean equals(Object obj) {
            // Two entries are equal when this localPath is non-null and equal to the other's; a
            // String is compared with localPath; any other object falls back to identity.
            if (obj instanceof PickedPhoto) {
                PickedPhoto another = (PickedPhoto) obj;
                return this.localPath != null && this.localPath.equals(another.localPath);
            } else if (obj instanceof String) {
                String s = (String) obj;
                return s.equals(localPath);
            }
            return super.equals(obj);
        }
    }

    /**
     * Carries the request parameters and the file path from the worker thread to uiHandler; the
     * handler does not read action.
     */
    class UploadEvent implements Serializable {
        public String action;
        public HashMap<String, String> params;
        public String path;
    }

}
