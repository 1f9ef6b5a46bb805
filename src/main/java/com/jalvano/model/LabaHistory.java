/*
 * Holds one history entry as three strings: a time, a shut value and a blood value, with plain
 * getters and setters.
 */
package com.jalvano.model;

/**
 * 血压历史记录实体类
 */
public class LabaHistory{
	private String history_time;
	private String history_shut;
	private String history_blood;
	public String getHistory_time() {
		return history_time;
	}
	public void setHistory_time(String history_time) {
		this.history_time = history_time;
	}
	public String getHistory_shut() {
		return history_shut;
	}
	public void setHistory_shut(String history_shut) {
		this.history_shut = history_shut;
	}
	public String getHistory_blood() {
		return history_blood;
	}
	public void setHistory_blood(String history_blood) {
		this.history_blood = history_blood;
	}

	
	/**
	 * Joins all three fields as name:value pairs separated by commas; null fields print as the
	 * text null.
	 */
	@Override
	public String toString() {
		return "history_time:"+history_time+" , history_shut:"+history_shut
				+" , history_blood:"+history_blood;
	}

}
