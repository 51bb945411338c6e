/*
 * Public-field holder for answer data, holding status, total, an AnswerBean list and one
 * AnswerBean.
 */
package com.privitor.qnzs.entity.topic;

import com.privitor.qnzs.entity.AnswerBean;

import java.util.ArrayList;

/**
 * 回答评论的接口数据
 */
public class AnwserPBeanDao {

	public int status;

	public ArrayList<AnswerBean> list;

	public int total;
	
	public AnswerBean answer;
}
