/*
 * A serializable holder for a score, a label and a category, all kept as strings. It has plain
 * getters and setters and a toString that lists the three fields for logging.
 */
package com.alibaba.android.luffy.biz.faceverify.model;

import java.io.Serializable;

public class AttributeBean implements Serializable {
	/**
	 * The score is a String, so nothing here parses it or checks its range.
	 */
	private String score;
	private String label;
	private String category;

	public String getCategory() {
		return category;
	}

	public String getLabel() {
		return label;
	}

	public String getScore() {
		return score;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setScore(String score) {
		this.score = score;
	}

	@Override
	public String toString() {
		return "AttributeBean{"
				+ "score='" + score + '\''
				+ ", label='" + label + '\''
				+ ", category='" + category + '\''
				+ '}';
	}
}
