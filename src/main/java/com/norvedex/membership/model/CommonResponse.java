package com.norvedex.membership.model;

import com.norvedex.core.model.BaseResponse;

public class CommonResponse extends BaseResponse {
}
