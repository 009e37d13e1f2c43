/*
 * Plain mutable result of a network request; an unset errorcode reads 0 and an unset content reads
 * null.
 */
package cn.beltafen.util.domain;

/**
 * 网络请求结果：errorcode为HTTP状态码（请求异常时为1），content为返回内容
 */
public class ResponseInfo {
	private int errorcode;
	private String content;

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
