package com.privitor.qnzs.biz.impl;

/** 
 * ClassName:RegisterBiz 
 * @Description: 注册的业务类
 * 
 */

public class RegisterBiz {

}
