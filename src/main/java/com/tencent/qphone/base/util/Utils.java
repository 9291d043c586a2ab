/*
 * Builds a FromServiceMsg reply locally, carrying result and business codes and an optional
 * attribute stored under the command name. The request-based overload copies uin, command and
 * appid from the request, and also copies its request id and SSO sequence into the reply.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * 构造回包
 */
public class Utils {
	public static FromServiceMsg constructResponse(String uin, String serviceCmd, int appId, int resultCode,
			int businessCode, String msg, Object attribute) {
		// Sequence 0 here; only the request-based overload sets the ids.
		FromServiceMsg from = new FromServiceMsg(appId, 0, uin, serviceCmd);
		from.setBusinessFail(resultCode, businessCode, msg);
		if (attribute != null) {
			from.addAttribute(serviceCmd, attribute);
		}
		return from;
	}

	public static FromServiceMsg constructResponse(ToServiceMsg to, int resultCode, int businessCode, String msg,
			Object attribute) {
		FromServiceMsg from = constructResponse(to.getUin(), to.getServiceCmd(), to.getAppId(), resultCode,
				businessCode, msg, attribute);
		from.setRequestId(to.getRequestId());
		from.setRequestSsoSeq(to.getRequestSsoSeq());
		return from;
	}
}
