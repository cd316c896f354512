/*
 * Mutable holder for one comment's fields. The setters store values as given with no checks, and
 * fields never set read back as null or 0.
 */
package com.ellaza.android.search.comment;

/**
 * POI点评
 */
public class CommentObject {

	/**
	 * commentState and centState are free ints; no set of allowed values is enforced here.
	 */
	private int commentState;
	private int centState;
	private int centCount;
	private String username;
	private String uid;
	private float poiCent;
	private String content;
	/**
	 * time is a long stored unchanged, so its unit is whatever the caller supplies.
	 */
	private long time;
	private int count;

	public int getCommentState() {
		return commentState;
	}

	public void setCommentState(int commentState) {
		this.commentState = commentState;
	}

	public int getCentState() {
		return centState;
	}

	public void setCentState(int centState) {
		this.centState = centState;
	}

	public int getCentCount() {
		return centCount;
	}

	public void setCentCount(int centCount) {
		this.centCount = centCount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public float getPoiCent() {
		return poiCent;
	}

	public void setPoiCent(float poiCent) {
		this.poiCent = poiCent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
