/*
 * Node of a category tree whose children are nodes of the same type.
 */
package com.ellaza.android.search.poi;

import java.util.List;

/**
 * 周边检索分类(子分类在children中)
 */
public class InfoTypeObject {

	private String typeName;
	private String typeCode;
	private String expandFlag;
	/**
	 * children stays null until it is set, and the getter returns the stored list itself. Callers
	 * must therefore check for null, and edits made through the returned list change this node.
	 */
	private List<InfoTypeObject> children;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getExpandFlag() {
		return expandFlag;
	}

	public void setExpandFlag(String expandFlag) {
		this.expandFlag = expandFlag;
	}

	public List<InfoTypeObject> getChildren() {
		return children;
	}

	public void setChildren(List<InfoTypeObject> children) {
		this.children = children;
	}

}
