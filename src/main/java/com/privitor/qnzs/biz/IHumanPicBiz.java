/*
 * Contract with one method that starts a fetch given only a Context.
 */
package com.privitor.qnzs.biz;

import android.content.Context;

public interface IHumanPicBiz {
	public void get(Context context);
}
