/*
 * Keeps a list of languages, each with an index, a type and a name, in the order they are added.
 */
package com.ellaza.android;

import java.util.Vector;

public class LanguageContainer {

	/**
	 * Its setters are private, so code outside LanguageContainer can only read a LanguageInfo; as
	 * an inner class, each instance also holds a reference to the container that created it.
	 */
	public class LanguageInfo {
		private int index;
		private int type;
		private String name;

		private void setIndex(int _index) {
			this.index = _index;
		};

		public int getIndex() {
			return this.index;
		};

		private void setType(int _type) {
			this.type = _type;
		};

		public int getType() {
			return this.type;
		};

		private void setName(String _name) {
			this.name = _name;
		};

		public String getName() {
			return this.name;
		};
	}

	private Vector<LanguageInfo> vContainer;

	private LanguageContainer() {
		vContainer = new Vector<LanguageInfo>();
	}

	private void addItem(int index, int type, String name) {
		LanguageInfo info = new LanguageInfo();
		info.setIndex(index);
		info.setType(type);
		info.setName(name);

		vContainer.add(info);
	}

	public Vector<LanguageInfo> getContainer() {
		return vContainer;
	}

	public int getTotalCount() {
		if (vContainer == null || vContainer.isEmpty()) {
			return 0;
		}

		return vContainer.size();
	}
}
