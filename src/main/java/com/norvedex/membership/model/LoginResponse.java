package com.norvedex.membership.model;

import com.norvedex.core.model.BaseResponse;

public class LoginResponse extends BaseResponse {
}
