package com.norvedex.membership.model;

import com.norvedex.core.model.BaseRequest;

public class ManagerVerifyRequest extends BaseRequest {
}
