/*
 * Standalone holder for five strings: phone, code_type, vcode, codeId and phone_language. It does
 * not extend RequestMessage. The field names mix underscore and camel case, as with codeId, and
 * each getter and setter follows its field's spelling. Every field is null until its setter runs,
 * and nothing here validates the phone number or the codes.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 请求 验证码
 */
public class GetCodeMessageRequest {
	private String phone;
	private String code_type;
	private String vcode;
	private String codeId;
	
	private String phone_language;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode_type() {
		return code_type;
	}

	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getPhone_language() {
		return phone_language;
	}

	public void setPhone_language(String phone_language) {
		this.phone_language = phone_language;
	}

}
