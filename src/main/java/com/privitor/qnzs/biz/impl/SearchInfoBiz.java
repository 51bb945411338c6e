package com.privitor.qnzs.biz.impl;

/** 
 * ClassName:SearchInfoBiz 
 * @Description: 信息查询的业务类
 * 
 */

public class SearchInfoBiz {

}
