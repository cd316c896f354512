package com.ellaza.android.search.comment;

import com.ellaza.android.search.SearcherListener;

/**
 * 点评搜索
 * 
 */
public interface CommentSearcher {
	/**
	 * 设置搜索结果监听器
	 * 
	 * @param listener
	 */
	public void setOnResultListener(SearcherListener listener);

	/**
	 * 通过nid获取评论列表
	 * 
	 * @param nid
	 * @param pageCount
	 * @param pageIndex 不为0就分页
	 */
	public void getCommentList(String nid, int pageCount, int pageIndex);

	/**
	 * 添加评论
	 * 
	 * @param nid
	 * @param uid
	 * @param grade
	 * @param imei
	 * @param un
	 * @param remark
	 */
	public void addComment(String nid, String uid, float grade, String imei,
			String un, String remark);

	/**
	 * 获取评论的数目和得分
	 * 
	 * @param nid
	 */
	public void getCommentCountAndCentByNid(String nid);
}
