/*
 * Read-only topic list response holding status, total and a list of nested ResultBean rows. It
 * exposes getters but no setters or constructors, so the values stay at 0 and null unless filled
 * reflectively or by code inside the class.
 */
package com.privitor.qnzs.entity.topic;

import java.util.List;

public class TopicListBean {

	private int status;

	private int total;

	private List<ResultBean> result;

	public int getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public List<ResultBean> getResult() {
		return result;
	}

	/**
	 * Static nested, so a row needs no outer instance. Each field is a private String reachable
	 * only through its getter.
	 */
	public static class ResultBean {
		private String t_content;

		private String t_discussTotal;

		private String t_hitTotal;

		private String t_id;

		private String t_praiseTotal;

		private String t_title;

		public String getT_content() {
			return t_content;
		}

		public String getT_discussTotal() {
			return t_discussTotal;
		}

		public String getT_hitTotal() {
			return t_hitTotal;
		}

		public String getT_id() {
			return t_id;
		}

		public String getT_praiseTotal() {
			return t_praiseTotal;
		}

		public String getT_title() {
			return t_title;
		}
	}
}
