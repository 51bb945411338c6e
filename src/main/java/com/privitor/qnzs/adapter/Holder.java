/*
 * Package-private row view slots: one avatar image and six text fields.
 */
package com.privitor.qnzs.adapter;

import android.widget.TextView;

import com.privitor.qnzs.view.CircleImageView;

class Holder {

	CircleImageView img;
	TextView username, decrip, msgtime, agreeNum, commentNum, title;

}
