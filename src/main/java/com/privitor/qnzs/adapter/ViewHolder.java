/*
 * Holds one row's child views, so a recycled row skips repeated findViewById lookups.
 */
package com.privitor.qnzs.adapter;

import android.widget.TextView;

import com.privitor.qnzs.view.CircleImageView;

class ViewHolder{
	TextView title;
	TextView decrip;
	CircleImageView img;
	TextView username;
	TextView msgtime;
	TextView agreeNum;
	TextView commentNum;
	TextView qid;
}
