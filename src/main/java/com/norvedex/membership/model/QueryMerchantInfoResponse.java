package com.norvedex.membership.model;

import com.norvedex.core.model.BaseResponse;

public class QueryMerchantInfoResponse extends BaseResponse {
}
