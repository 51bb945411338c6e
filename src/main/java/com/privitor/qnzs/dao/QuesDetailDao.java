/*
 * Pairs one QuestionBean with an ArrayList of AnswerBean entries, plus integer status and total,
 * all as public fields.
 */
package com.privitor.qnzs.dao;

import com.privitor.qnzs.entity.AnswerBean;
import com.privitor.qnzs.entity.QuestionBean;

import java.util.ArrayList;

/**
 * 问题详情对象
 * 
 */
public class QuesDetailDao {
    public int                       status;
    public int                       total;
    public QuestionBean              question;
    public ArrayList<AnswerBean> list;

}
