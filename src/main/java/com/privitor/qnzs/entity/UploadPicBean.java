/*
 * Pairs a status code with one ResultBean holding two String values, s and o; all access goes
 * through getters and setters.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;

public class UploadPicBean implements Serializable {

	private int status;

	private ResultBean result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ResultBean getResult() {
		return result;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	/**
	 * ResultBean is static nested, so it can be created and set on the bean without an enclosing
	 * UploadPicBean.
	 */
	public static class ResultBean {
		private String s;
		private String o;

		public String getS() {
			return s;
		}

		public void setS(String s) {
			this.s = s;
		}

		public String getO() {
			return o;
		}

		public void setO(String o) {
			this.o = o;
		}
	}

	
}
