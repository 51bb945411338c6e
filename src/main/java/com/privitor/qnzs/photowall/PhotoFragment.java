/*
 * Builds one full-screen picture page. newInstance stores the picture name in the arguments bundle
 * and onCreateView reads it back, so the value is still there when the system recreates the
 * fragment.
 */
package com.privitor.qnzs.photowall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏显示一张图片(网址或本地路径), ImagePagerActivity 的一页
 */
public class PhotoFragment extends Fragment {

	public static Fragment newInstance(String picfilename) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("picfilename", picfilename);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		// FIT_CENTER keeps the whole picture visible with its aspect ratio, leaving empty bands
		// where the shapes differ.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Glide.with(this) ties the load to this fragment's lifecycle.
		Glide.with(this).load(getArguments().getString("picfilename")).into(imageView);
		return imageView;
	}
}
