package com.privitor.qnzs.dao;

/**
 * Public fields with no accessors; total reads 0 when never set.
 */
public class MessageDao {
    public int       total;//未读消息数量
    public int       status;//状态
    public String    result;//服务器返回的提示信息
    public String    id;//新建对象的id
    
    
}
