/*
 * Holds one page of question search results with a status code and the page count.
 */
package com.privitor.qnzs.entity.search_ques;

import java.util.ArrayList;

/**
 * Ques，搜索问题的返回结果
 */
public class Ques {
    private int status;                     // 状态
    private int total;                      // 总页数
    private ArrayList<SearchQues> questions;

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<SearchQues> getQuestions() {
        return questions;
    }
}
