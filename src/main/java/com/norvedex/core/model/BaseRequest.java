/*
 * Any subclass's getter properties become the JSON text returned by geneteToParamStr.
 */
package com.norvedex.core.model;

import com.alibaba.fastjson.JSON;

/**
 * 会员服务器请求基类,请求参数以JSON文本作为parms参数上送
 */
public class BaseRequest {

    public String geneteToParamStr() {
        return JSON.toJSONString(this);
    }
}
