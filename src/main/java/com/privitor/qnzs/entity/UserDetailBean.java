/*
 * Adds four totals, stored as Strings, to the login User fields, so callers must parse them before
 * doing any arithmetic.
 */
package com.privitor.qnzs.entity;

import com.privitor.qnzs.entity.login.User;

public class UserDetailBean extends User {
    private static final long serialVersionUID = 6023219012055617658L;

    public String             invitedTotal;    //  邀请回答数量
    public String             questionTotal;    //   提出问题数量
    
    
    public String             answerTotal;    //   回答问题数量
    public String             agreeTotal;    //   赞同问题数量
    
    
}
