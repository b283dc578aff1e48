package com.belravel.meiliaoshi.alipay;

/**
 * 解析支付宝返回的结果串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
