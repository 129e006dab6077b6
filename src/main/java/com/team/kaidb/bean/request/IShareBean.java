package com.team.kaidb.bean.request;

import com.team.kaidb.utils.SPUtils;

public interface IShareBean {

    /**
     * SharedPreferneces 保存
     * @param utils
     */
    void setShared(SPUtils utils);

    /**
     * SharedPreferneces 获取
     * @param utils
     */
    IShareBean getShared(SPUtils utils);

}
